/*
 * Opens each chassis model through one shared DeviceManager window, with a ChassisStandIn agent
 * serving a device data file on its own thread. It checks the classes, positions and parents of
 * the elements the view builds. Further tests check the card class each chassis picks for a slot
 * and card type, and the TS-270 menu items that switch between its rear and front faces. Each
 * opening test leaves a device open, and the @After method closes it and its agent before the next
 * test binds the same address and port again. The card-type tests build chassis objects directly,
 * with no device or agent.
 */
package com.renlara.dm;

import static org.junit.Assert.*;

import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;
import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.util.Array;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardEnet4Port1Gig_h;
import com.renlara.dm.elements.CardEnet6Port1Gig_h;
import com.renlara.dm.elements.CardFc2Port2Gig_h;
import com.renlara.dm.elements.CardFc4Port2Gig_h;
import com.renlara.dm.elements.CardIb12Port4xTx;
import com.renlara.dm.elements.CardIbmBc;
import com.renlara.dm.elements.CardIdModule;
import com.renlara.dm.elements.CardMgmtIo;
import com.renlara.dm.elements.CardTs270Core;
import com.renlara.dm.elements.CardTs270Fabric;
import com.renlara.dm.elements.CardUnsupported;
import com.renlara.dm.elements.Card_Led;
import com.renlara.dm.elements.Card_Sc90Controller;
import com.renlara.dm.elements.Core_Led;
import com.renlara.dm.elements.IbCardUnsupported;
import com.renlara.dm.elements.PortEthernet;
import com.renlara.dm.elements.PortFiber;
import com.renlara.dm.elements.PortIb4xCopper;
import com.renlara.dm.elements.PortOBM_sc90;
import com.renlara.dm.elements.PortObmRj45;
import com.renlara.dm.elements.PortSerialRj45;
import com.renlara.dm.elements.PortSerial_sc90;
import com.renlara.dm.elements.PowerConnectorE;
import com.renlara.dm.elements.PowerConnectorW;
import com.renlara.dm.elements.PowerPlug;
import com.renlara.dm.elements.PowerPlug_E;

import java.awt.Point;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChassisStandIn;

/**
 * The SC-90, TCA, BC switch module and TS-270 (rear and front) chassis: each opened through
 * DeviceManager against the chassis stand-in on its data file (127.0.0.2, UDP port 161) shows its
 * elements in their places; then the card type to class choice of each model and the TS-270 face
 * switch.
 */
public class ChassisModelsTest {

	static final String DEVICES = "stubs/devices/";

	/** The program's window, as in the program: one for all the devices opened */
	static DeviceManager _Dm;
	/**
	 * Agent and thread of the device now open; null when none is, which lets close() skip tests
	 * that opened nothing.
	 */
	ChassisStandIn _chassis;
	Thread _agent;

	@BeforeClass
	public static void createWindow() throws Exception {
		// Gives TrapLog a free port to bind once DeviceManager starts.
		DatagramSocket free = new DatagramSocket();
		TrapLog._Port = free.getLocalPort();
		free.close();
		onEdt(new Task() {
			public void run() {
				_Dm = new DeviceManager(null);
			}
		});
	}

	@AfterClass
	public static void disposeWindow() throws Exception {
		onEdt(new Task() {
			public void run() {
				_Dm.dispose();
			}
		});
		// the recent-device list DeviceManager.open writes (LastOpened.FILENAME)
		new File("dmlastopen.txt").delete();
	}

	/** Serves a data file on 127.0.0.2:161 and opens the device in the window. */
	void open(String file) throws Exception {
		// The agent binds port 161 on its own loopback address, so the previous agent must be
		// closed first, otherwise the bind fails.
		ChassisStandIn chassis = new ChassisStandIn();
		chassis.load(DEVICES + file);
		chassis.open(161, InetAddress.getByName("127.0.0.2"));
		_chassis = chassis;
		_agent = new Thread(chassis);
		_agent.start();
		// onEdt waits for open to return, so the checks that follow see the built view.
		onEdt(new Task() {
			public void run() throws Exception {
				_Dm.open("127.0.0.2", "public", "private");
			}
		});
	}

	/** Closes the device and its stand-in. */
	@After
	public void close() throws Exception {
		if (_chassis == null)
			return;
		onEdt(new Task() {
			public void run() {
				// A test may fail before the device UI is built; closing only a built one keeps
				// teardown from failing as well.
				if (_Dm.isDeviceUIBuilt())
					_Dm.closeDevice();
			}
		});
		_chassis.close();
		// the socket is released once the agent's thread has left its receive
		_agent.join(5000);
		_chassis = null;
	}

	interface Task {
		void run() throws Exception;
	}

	static void onEdt(final Task t) throws Exception {
		// Carries a checked exception out of the event thread in a one-element array and rethrows
		// it on the calling thread, so an open failure fails the test itself.
		final Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					t.run();
				} catch (Exception ex) {
					failed[0] = ex;
				}
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}

	Array elements() {
		// The view's element list; index 0 is the chassis element, as the tests check.
		return _Dm._view._elements;
	}

	/** The element of exactly this class with this first index */
	PhysicalElement element(Class c, int index) {
		Array a = elements();
		for (int i = 0; i < a.size(); i++) {
			PhysicalElement e = (PhysicalElement) a.elementAt(i);
			// Exact class, not instanceof, so a subclass element does not match; elements without
			// an index are skipped, and the first index is the slot for cards and the ifIndex for
			// ports.
			if (e.getClass() == c && e.getIndex() != null && e.getIndex()[0] == index)
				return e;
		}
		// fail throws, so the null return only satisfies the compiler.
		fail(c.getName() + " " + index + " is not in the view");
		return null;
	}

	int count(Class c) {
		int n = 0;
		Array a = elements();
		for (int i = 0; i < a.size(); i++)
			if (a.elementAt(i).getClass() == c)
				n++;
		return n;
	}

	void assertAt(Class c, int index, int x, int y) {
		// Compares the top-left corner of the element's rectangle in view coordinates.
		assertEquals(c.getName() + " " + index, new Point(x, y), element(c, index)._rect.getLocation());
	}

	/** n ports of a class with the ifIndexes first.. are children of the parent */
	void assertPorts(Class c, int first, int n, PhysicalElement parent) {
		for (int i = 0; i < n; i++)
			assertSame(parent, element(c, first + i).getParent());
	}

	boolean enabled(String code) {
		// The map comes from the current root element, so after a face switch it holds the new
		// face's items.
		return ((JMenuItem) Discover.getRoot().getCodeToMenuMap().get(code)).isEnabled();
	}

	void click(final String code) throws Exception {
		onEdt(new Task() {
			// Runs the item's action on the event thread; onEdt waits for it, so the view has
			// switched by the time click returns.
			public void run() {
				((JMenuItem) Discover.getRoot().getCodeToMenuMap().get(code)).doClick();
			}
		});
	}

	@Test
	public void sc90ShowsControllerGatewayCardPortsAndPower() throws Exception {
		open("sc90.txt");
		assertTrue(elements().elementAt(0) instanceof ChassisSc90);
		assertAt(PowerPlug.class, 1, 8, 8);
		assertAt(PowerPlug_E.class, 2, 741, 8);
		assertAt(PortSerial_sc90.class, 65, 456, 14);
		assertAt(PortOBM_sc90.class, 65, 456, 41);
		assertAt(Card_Sc90Controller.class, 1, 71, 2);
		assertAt(Card_Led.class, 1, 79, 10);
		assertEquals(12, count(PortIb4xCopper.class));
		// The twelve ports, ifIndexes 65 through 76, all hang under the controller of slot 1; 65
		// and 76 are the first and last placed below.
		assertPorts(PortIb4xCopper.class, 65, 12, element(Card_Sc90Controller.class, 1));
		assertAt(PortIb4xCopper.class, 65, 101, 6);
		assertAt(PortIb4xCopper.class, 76, 381, 30);
		assertAt(CardFc2Port2Gig_h.class, 2, 496, 12);
		assertEquals(2, count(PortFiber.class));
		assertPorts(PortFiber.class, 129, 2, element(CardFc2Port2Gig_h.class, 2));
		assertAt(PortFiber.class, 130, 506, 163);
	}

	@Test
	public void tcaShowsTheGatewayCardOfEachVariant() throws Exception {
		String[] files = { "tca-en.txt", "tca-fc.txt", "tca-en6.txt", "tca-fc4.txt" };
		Class[] cards = { CardEnet4Port1Gig_h.class, CardFc2Port2Gig_h.class, CardEnet6Port1Gig_h.class, CardFc4Port2Gig_h.class };
		Class[] ports = { PortEthernet.class, PortFiber.class, PortEthernet.class, PortFiber.class };
		int[] numPorts = { 4, 2, 6, 4 };
		// Each variant is opened and closed in turn inside one test, since @After runs only once
		// at its end; in all four the gateway card sits in slot 1 and its ports start at ifIndex
		// 65.
		for (int i = 0; i < files.length; i++) {
			open(files[i]);
			assertTrue(files[i], elements().elementAt(0) instanceof ChassisTca);
			assertAt(PortSerial_sc90.class, 65, 11, 13);
			assertAt(PortOBM_sc90.class, 65, 11, 40);
			assertAt(cards[i], 1, 50, 12);
			assertEquals(files[i], numPorts[i], count(ports[i]));
			assertPorts(ports[i], 65, numPorts[i], element(cards[i], 1));
			assertEquals(0, count(PowerPlug.class));
			// close() sets _chassis to null, so the @After call after the loop does nothing.
			close();
		}
	}

	@Test
	public void ibmBcShowsItsSwitchCardWithTheExternalPorts() throws Exception {
		open("ibmbc.txt");
		assertTrue(elements().elementAt(0) instanceof ChassisIbmBc);
		assertAt(CardIbmBc.class, 1, 1, 1);
		assertAt(Card_Led.class, 1, 9, 44);
		assertEquals(4, count(PortIb4xCopper.class));
		assertPorts(PortIb4xCopper.class, 15, 4, element(CardIbmBc.class, 1));
		assertAt(PortIb4xCopper.class, 15, 27, 24);
		assertAt(PortIb4xCopper.class, 18, 155, 24);
	}

	@Test
	public void ts270RearShowsLineCardsManagementAndIdModule() throws Exception {
		open("ts270.txt");
		// Compared by exact class, unlike the instanceof checks of the other models.
		assertTrue(elements().elementAt(0).getClass() == ChassisTs270.class);
		assertAt(PowerConnectorE.class, 1, 592, 8);
		assertAt(PowerConnectorW.class, 2, 6, 8);
		assertAt(CardIb12Port4xTx.class, 1, 7, 67);
		assertAt(CardIb12Port4xTx.class, 2, 7, 100);
		assertEquals(24, count(PortIb4xCopper.class));
		assertPorts(PortIb4xCopper.class, 65, 12, element(CardIb12Port4xTx.class, 1));
		assertPorts(PortIb4xCopper.class, 129, 12, element(CardIb12Port4xTx.class, 2));
		assertAt(PortIb4xCopper.class, 65, 47, 72);
		assertAt(CardMgmtIo.class, 15, 96, 20);
		assertAt(CardMgmtIo.class, 16, 262, 20);
		assertAt(PortSerialRj45.class, 961, 200, 26);
		assertAt(PortObmRj45.class, 961, 156, 26);
		assertAt(CardIdModule.class, 17, 458, 26);
		// the fabric cards of slots 9 to 12 are on the front
		assertEquals(0, count(CardTs270Core.class) + count(CardTs270Fabric.class));
	}

	@Test
	public void ts270FrontShowsTheFabricCards() throws Exception {
		open("ts270front.txt");
		assertTrue(elements().elementAt(0) instanceof ChassisTs270Front);
		assertAt(CardTs270Core.class, 9, 80, 80);
		assertAt(CardTs270Core.class, 10, 80, 150);
		assertAt(CardTs270Fabric.class, 11, 80, 220);
		assertAt(CardTs270Fabric.class, 12, 380, 80);
		assertAt(Core_Led.class, 9, 244, 104);
		assertAt(Card_Led.class, 11, 87, 244);
		assertEquals(0, count(CardIb12Port4xTx.class) + count(CardMgmtIo.class) + count(PowerConnectorE.class));
		// On the front face Vf is disabled and Vr enabled; on the rear it is the reverse, as the
		// switching test shows.
		assertFalse(enabled("Vf"));
		assertTrue(enabled("Vr"));
	}

	@Test
	public void ts270ViewItemsSwitchBetweenTheFaces() throws Exception {
		open("ts270.txt");
		// The rear root is kept so switching back can be checked to restore the same element
		// object.
		PhysicalElement rear = Discover.getRoot();
		assertTrue(enabled("Vf"));
		assertFalse(enabled("Vr"));

		click("Vf");
		assertTrue(elements().elementAt(0) instanceof ChassisTs270Front);
		assertAt(CardTs270Core.class, 9, 80, 80);
		assertEquals(0, count(CardIb12Port4xTx.class));
		assertFalse(enabled("Vf"));
		assertTrue(enabled("Vr"));

		click("Vr");
		assertSame(rear, elements().elementAt(0));
		assertAt(CardIb12Port4xTx.class, 1, 7, 67);
		assertEquals(0, count(CardTs270Core.class));
		assertTrue(enabled("Vf"));
		assertFalse(enabled("Vr"));
	}

	@Test
	public void sc90CardTypes() {
		ChassisSc90 c = new ChassisSc90();
		assertEquals(Card_Sc90Controller.class, c.getChildSubclass(Card.class, 0, 11));
		assertEquals(CardEnet4Port1Gig_h.class, c.getChildSubclass(Card.class, 1, 6));
		assertEquals(CardEnet6Port1Gig_h.class, c.getChildSubclass(Card.class, 1, 9));
		assertEquals(CardFc2Port2Gig_h.class, c.getChildSubclass(Card.class, 1, 10));
		// The fallback depends on the slot: an unknown type in the first argument 0 gives
		// IbCardUnsupported, while an unknown type with 1 gives CardUnsupported.
		assertEquals(IbCardUnsupported.class, c.getChildSubclass(Card.class, 0, 99));
		assertEquals(CardUnsupported.class, c.getChildSubclass(Card.class, 1, 7));
	}

	@Test
	public void tcaCardTypes() {
		ChassisTca c = new ChassisTca();
		assertEquals(CardEnet4Port1Gig_h.class, c.getChildSubclass(Card.class, 0, 6));
		assertEquals(CardFc4Port2Gig_h.class, c.getChildSubclass(Card.class, 0, 7));
		assertEquals(CardEnet6Port1Gig_h.class, c.getChildSubclass(Card.class, 0, 9));
		assertEquals(CardFc2Port2Gig_h.class, c.getChildSubclass(Card.class, 0, 10));
		assertEquals(CardUnsupported.class, c.getChildSubclass(Card.class, 0, 11));
		assertEquals(CardUnsupported.class, c.getChildSubclass(Card.class, 0, 99));
	}

	@Test
	public void ibmBcCardTypes() {
		ChassisIbmBc c = new ChassisIbmBc();
		assertEquals(CardIbmBc.class, c.getChildSubclass(Card.class, 0, 21));
		// Unknown types give null here, not an unsupported-card class.
		assertNull(c.getChildSubclass(Card.class, 0, 20));
		assertNull(c.getChildSubclass(Card.class, 0, 99));
	}

	@Test
	public void ts270CardTypesOfEachFace() {
		// The second argument is the slot less one: 14 gives CardMgmtIo, shown in slot 15, 16
		// gives CardIdModule in slot 17, and 8 with type 19 gives CardTs270Core in slot 9, but
		// only on the front face.
		ChassisTs270 rear = new ChassisTs270();
		assertEquals(CardIb12Port4xTx.class, rear.getChildSubclass(Card.class, 0, 14));
		assertEquals(CardMgmtIo.class, rear.getChildSubclass(Card.class, 14, 13));
		assertEquals(CardIdModule.class, rear.getChildSubclass(Card.class, 16, 22));
		// Each face knows only its own slots' cards, so the rear has nothing for the core card the
		// front returns, and the front nothing for the rear's cards.
		assertNull(rear.getChildSubclass(Card.class, 8, 19));
		assertNull(rear.getChildSubclass(Card.class, 0, 99));
		ChassisTs270Front front = new ChassisTs270Front();
		assertEquals(CardTs270Core.class, front.getChildSubclass(Card.class, 8, 19));
		assertEquals(CardTs270Fabric.class, front.getChildSubclass(Card.class, 10, 18));
		assertNull(front.getChildSubclass(Card.class, 0, 14));
		assertNull(front.getChildSubclass(Card.class, 14, 13));
		assertNull(front.getChildSubclass(Card.class, 8, 99));
	}
}
