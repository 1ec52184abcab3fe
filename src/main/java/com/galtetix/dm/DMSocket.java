package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.ui.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Opens devices on request from other programs: each UDP datagram on the port names a device,
 * optionally followed by its read and write communities ("device [read [write]]"), which is then
 * opened in the device manager's window.
 */
public class DMSocket implements Runnable {

	DeviceManager _dm;
	DatagramSocket _socket;

	public DMSocket(DeviceManager dm, int port) throws SocketException {
		_dm = dm;
		// Binding happens in the constructor, so a port already in use throws here, before the
		// thread starts.
		_socket = new DatagramSocket(port);
		Thread t = new Thread(this, "DMSocket");
		// A daemon thread, so a blocked receive never keeps the program running.
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		// One 512-byte buffer is reused for every datagram; longer datagrams are cut to 512 bytes.
		byte[] buf = new byte[512];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				_socket.receive(packet);
			} catch (IOException ex) {
				SnmpLog.println("DMSocket: " + ex);
				// Any receive error ends the thread, and no further requests are served.
				return;
			}
			StringTokenizer st = new StringTokenizer(new String(packet.getData(), 0, packet.getLength()));
			// Datagrams that are empty or whitespace-only are ignored.
			if (!st.hasMoreTokens())
				continue;
			final String device = st.nextToken();
			final String rd = st.hasMoreTokens() ? st.nextToken() : "public";
			final String wr = st.hasMoreTokens() ? st.nextToken() : "private";
			// The open builds Swing components, so it runs on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						_dm.open(device, rd, wr);
						_dm.toFront();
					} catch (Exception ex) {
						Util.errorMessage(_dm, ex);
						// A failed open may have closed the device open before; the open dialog is
						// then offered again, or the program ends.
						if (!_dm.isDeviceUIBuilt())
							_dm.openOrExit();
					}
				}
			});
		}
	}
}
