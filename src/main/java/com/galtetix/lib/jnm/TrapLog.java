package com.galtetix.lib.jnm;

import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTrapListenerIf;

import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
* Receives the v2 traps sent to this host on _Port and hands them to the registered listeners.
* The trap socket is opened when the first listener registers.
*/
public class TrapLog {

	/**
	 * Read only when the trap socket is first opened; set it before the first listener registers.
	 */
	public static int _Port = SnmpSession.TRAP_PORT;

	static SnmpSession _Session;

	static DateFormat _DateFormat = new SimpleDateFormat("MMM d, HH:mm:ss");

	/** The format of the times shown beside traps, timeouts and status messages */
	public static DateFormat getDateFormat() {
		// One shared instance: a change to its pattern shows everywhere.
		return _DateFormat;
	}

	public static synchronized void addTrapListener(SnmpTrapListenerIf listener) {
		try {
			if (_Session == null) {
				SnmpSession s = new SnmpSession();
				s.setLocalPort(_Port);
				s.open();
				// Stored only after open succeeds, so the next registration retries a failed open;
				// the listener of a failed open is not added.
				_Session = s;
			}
			_Session.addTrapListener(listener);
		} catch (SocketException ex) {
			SnmpLog.println("trap port " + _Port + ": " + ex.getMessage());
		}
	}

	public static synchronized void removeTrapListener(SnmpTrapListenerIf listener) {
		if (_Session != null)
			_Session.removeTrapListener(listener);
	}
}
