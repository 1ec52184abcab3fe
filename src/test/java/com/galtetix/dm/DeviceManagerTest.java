package com.galtetix.dm;

import static org.junit.Assert.*;

import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpOutputStream;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.util.Array;
import com.renlara.dm.ChassisTs120;
import com.renlara.dm.elements.CardTs120Controller;
import com.renlara.dm.elements.PortIb4xCopper;

import java.awt.Color;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The program's start: a TS-120 opened through DeviceManager against the chassis stand-in, which
 * serves on 127.0.0.2, UDP port 161.
 */
public class DeviceManagerTest {

	static ChassisStandIn _Chassis;
	static DeviceManager _Dm;

	@BeforeClass
	public static void openDevice() throws Exception {
		_Chassis = StandIns.start("stubs/devices/ts120.txt", 161, InetAddress.getByName("127.0.0.2"));
		// Binding port 0 and closing again gives a free UDP port for the trap listener.
		DatagramSocket free = new DatagramSocket();
		TrapLog._Port = free.getLocalPort();
		free.close();
		// Deleting the saved list makes this device the first entry after open.
		new File(LastOpened.FILENAME).delete();
		// With the poll timer off, tests start each poll themselves through getStatus.
		PhysicalStatus._StatusPollTimerEnable = false;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_Dm = new DeviceManager(null);
				try {
					_Dm.open("127.0.0.2", "public", "private");
				} catch (Exception ex) {
					// open throws checked exceptions, which run cannot, so they are rethrown
					// unchecked and fail the setup.
					throw new RuntimeException(ex);
				}
			}
		});
	}

	@AfterClass
	public static void close() {
		_Chassis.close();
		_Dm.dispose();
		new File(LastOpened.FILENAME).delete();
	}

	@Test
	public void openBuildsTheTs120View() {
		assertTrue(_Dm.isDeviceUIBuilt());
		assertNotNull(_Dm.getJMenuBar());
		Array elements = _Dm._view._elements;
		assertTrue(elements.elementAt(0) instanceof ChassisTs120);
		CardTs120Controller card = null;
		int ports = 0;
		for (int i = 0; i < elements.size(); i++) {
			PhysicalElement e = (PhysicalElement) elements.elementAt(i);
			if (e instanceof CardTs120Controller)
				card = (CardTs120Controller) e;
			else if (e instanceof PortIb4xCopper) {
				ports++;
				int n = e.getIndex()[0]; // ifIndex = port number on the single-slot TS-120
				// Ports sit in two rows of 12, 43 pixels apart from x = 56: port 13 is at (56, 66)
				// and port 24 at (56 + 43 * 11, 66) = (529, 66).
				assertEquals(50 + 6 + 43 * ((n - 1) % 12), e._rect.x);
				assertEquals(8 + (n <= 12 ? 16 : 58), e._rect.y);
			}
		}
		assertNotNull(card);
		assertEquals(50, card._rect.x);
		assertEquals(8, card._rect.y);
		assertEquals(24, ports);
		// open records the device in LastOpened.
		assertEquals("127.0.0.2", ((com.galtetix.dm.DeviceConnectData) LastOpened.getInstance().getLastOpenedDevices()[0]).getDeviceName());
	}

	@Test
	public void statusPollColoursThePorts() throws Exception {
		PhysicalStatus.getInstance().getStatus();
		PortIb4xCopper up = null, down = null;
		// Tries up to 50 times, 100 ms apart, until port 1 has a colour.
		for (int wait = 0; wait < 50 && (up == null || up.getStatusColor() == null); wait++) {
			Thread.sleep(100);
			// The empty task makes this thread wait until updates already queued on the event
			// thread have run.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			Array elements = _Dm._view._elements;
			for (int i = 0; i < elements.size(); i++)
				if (elements.elementAt(i) instanceof PortIb4xCopper) {
					PortIb4xCopper p = (PortIb4xCopper) elements.elementAt(i);
					if (p.getIndex()[0] == 1)
						up = p;
					else if (p.getIndex()[0] == 24)
						down = p;
				}
		}
		// the data file has port 1 linked and port 24 down
		assertEquals(Color.green, up.getStatusColor());
		assertEquals(Color.red, down.getStatusColor());
	}

	@Test
	public void aPollInterruptedBetweenItsPdusStillColoursThePorts() throws Exception {
		int max = Discover._MaxVarBindInPDU;
		// A limit of 10 varbinds splits the poll into several PDUs, so the interrupt falls between
		// them.
		Discover._MaxVarBindInPDU = 10;
		PhysicalStatus.getInstance().clear();
		try {
			// Every element is disabled first; the reused check then waits for port 1 to have a
			// colour again.
			for (int i = 0; i < _Dm._view._elements.size(); i++)
				((PhysicalElement) _Dm._view._elements.elementAt(i)).disable();
			Thread.currentThread().interrupt(); // as unticking Status Polling does to the poller
			PhysicalStatus.getInstance().getStatus();
			// Clears the flag so the sleeps in the reused check are not interrupted.
			Thread.interrupted();
			statusPollColoursThePorts();
		} finally {
			Discover._MaxVarBindInPDU = max;
			PhysicalStatus.getInstance().clear();
		}
	}

	/** An element polled for two variables at two instances each */
	static class TwoByTwo extends PhysicalElement {
		public String[] getStatusVar() {
			return new String[] { "ifOperStatus", "ifAdminStatus" };
		}

		public int[][] getStatusVarIndices(int[] index) {
			// Two variables at two instances each make four varbinds per element.
			return new int[][] { { 1 }, { 2 } };
		}
	}

	@Test
	public void severalIndicesAreCountedInThePollsPdusAndOffsets() throws Exception {
		int max = Discover._MaxVarBindInPDU;
		PhysicalElement first = new TwoByTwo(), next = new TwoByTwo();
		PhysicalStatus ps = PhysicalStatus.getInstance();
		// Inserting at 0 twice puts first ahead of next at the head of the list.
		_Dm._view._elements.insertElementAt(next, 0);
		_Dm._view._elements.insertElementAt(first, 0);
		Discover._MaxVarBindInPDU = 4;
		try {
			ps.clear();
			ps.getStatus();
			// With a limit of 4, the four varbinds of first fill one PDU, so next starts 4 further
			// on, and no PDU holds more than 4.
			assertEquals(first._statusVarBindListOffset + 4, next._statusVarBindListOffset);
			for (int i = 0; i < ps._statusPDU.size(); i++)
				assertTrue(((SnmpPDU) ps._statusPDU.elementAt(i)).getVariables().size() <= 4);
		} finally {
			Discover._MaxVarBindInPDU = max;
			_Dm._view._elements.removeElement(first);
			_Dm._view._elements.removeElement(next);
			ps.clear();
		}
	}

	@Test
	public void trapReachesTheStatusLine() throws Exception {
		// The trap is built and encoded by hand, then sent from a new socket to TrapLog's port on
		// loopback; the status line is checked every 100 ms, up to 5 seconds, for the sender and
		// trap OID.
		SnmpPDU trap = new SnmpPDU((byte) -89, new Array());
		trap.setVersion(1);
		trap.setCommunity("public");
		trap.setReqid(7);
		trap.addVar(new SnmpOID(new int[] { 1, 3, 6, 1, 2, 1, 1, 3, 0 }), new SnmpTimeticks(100));
		trap.addVar(new SnmpOID(new int[] { 1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0 }), new SnmpOID(new int[] { 1, 3, 6, 1, 6, 3, 1, 1, 5, 3 }));
		SnmpOutputStream out = new SnmpOutputStream(1000);
		trap.encode(out);
		DatagramSocket s = new DatagramSocket();
		s.send(new DatagramPacket(out._buf, out._pos, InetAddress.getLoopbackAddress(), TrapLog._Port));
		s.close();
		for (int wait = 0; wait < 50 && _Dm.getStatus().indexOf("trap") == -1; wait++)
			Thread.sleep(100);
		assertTrue(_Dm.getStatus(), _Dm.getStatus().indexOf("trap from 127.0.0.1: 1.3.6.1.6.3.1.1.5.3") != -1);
	}
}
