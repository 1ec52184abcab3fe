package com.galtetix.lib.snmp;

import java.util.Vector;

/**
* The thread that times out and retries the requests of every open session, and the dispatcher
* that hands asynchronous responses to their targets, one at a time, in arrival order.
*/
public class SnmpTimeout extends Thread {

	static final int INTERVAL = 50; // ms between checks

	static SnmpTimeout _Instance;

	/** Responses waiting for their target's callback */
	public static final Callback _SnmpCallback = new Callback();

	Vector _sessionList = new Vector();

	SnmpTimeout() {
		super("SnmpTimeout");
		setDaemon(true);
	}

	public static synchronized SnmpTimeout getInstance() {
		if (_Instance == null) {
			_Instance = new SnmpTimeout();
			_Instance.start();
		}
		return _Instance;
	}

	/** The open sessions */
	public Vector getSessionList() {
		return _sessionList;
	}

	public void run() {
		while (true) {
			try {
				sleep(INTERVAL);
			} catch (InterruptedException ex) {
			}
			// A snapshot, so sessions may be opened or closed while this round runs.
			Object[] sessions = _sessionList.toArray();
			for (int i = 0; i < sessions.length; i++) {
				// A failure in one session is logged, and the other sessions are still checked.
				try {
					((SnmpSession) sessions[i]).monitorRequests();
				} catch (Exception ex) {
					SnmpLog.println("SnmpTimeout: " + ex);
				}
			}
		}
	}

	public static class Callback extends Thread {
		Vector _pdus = new Vector();

		Callback() {
			super("SnmpCallback");
			setDaemon(true);
			start();
		}

		public synchronized void add(SnmpPDU pdu) {
			_pdus.addElement(pdu);
			notifyAll();
		}

		/** true when no response of the session waits for its callback */
		public synchronized boolean isEmpty(SnmpSession session) {
			for (int i = 0; i < _pdus.size(); i++)
				if (((SnmpPDU) _pdus.elementAt(i))._session == session)
					return false;
			return true;
		}

		synchronized SnmpPDU next() {
			while (_pdus.isEmpty()) {
				try {
					wait();
				} catch (InterruptedException ex) {
				}
			}
			// The response stays queued during its callback, so isEmpty counts it until done
			// removes it.
			return (SnmpPDU) _pdus.elementAt(0);
		}

		synchronized void done(SnmpPDU pdu) {
			_pdus.removeElement(pdu);
		}

		public void run() {
			while (true) {
				SnmpPDU pdu = next();
				try {
					pdu._target.callback(pdu._session, pdu._reqid, pdu, false);
				} catch (Exception ex) {
					SnmpLog.println("callback: " + ex);
					if (SnmpSession.isTrace())
						ex.printStackTrace();
				}
				// Removed even when the callback threw, so the queue keeps moving.
				done(pdu);
			}
		}
	}
}
