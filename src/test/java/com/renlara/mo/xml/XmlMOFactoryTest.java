/*
 * Tests XmlMOFactory's XML managers against a chassis that answers both XML requests and SNMP on
 * one address, using a separate SNMP session to check what each XML write changed on the device.
 * Each test loads its own device file through start, which must run before anything else in the
 * test. Afterwards, stop releases the factory's manager for the address before closing the
 * servers. The factory is a single shared instance, so that release happens between tests.
 */
package com.renlara.mo.xml;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpManager;
import com.renlara.mo.SrpTarget;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsChasCard;
import com.renlara.mo.TsChassisManager;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;
import stubs.XmlStandIn;

/**
 * The XML managers of XmlMOFactory against the chassis stand-in: its XML interface on
 * 127.0.0.3:80 (the port the client uses) and its SNMP agent on 127.0.0.3:161 (the fabric and
 * bridging managers' port), so the tests run as root.
 */
public class XmlMOFactoryTest {

	static final String ADDRESS = "127.0.0.3";
	/**
	 * These credentials match the ones the XML server is started with; tests that expect refusal
	 * change only the password.
	 */
	static final TsAuthentication AUTH = new TsAuthentication("admin", "secret".toCharArray(), "private");
	static final AddressId HOST3 = new AddressId("00:05:ad:00:00:b3:00:01");
	static final AddressId EXT0 = new AddressId("00:00:00:00:00:00:00:00");

	ChassisStandIn chassis;
	XmlStandIn xml;
	SnmpSession session;
	InetAddress address;

	void start(String file) throws Exception {
		address = InetAddress.getByName(ADDRESS);
		chassis = StandIns.start(file, 161, address);
		xml = new XmlStandIn(chassis, "admin", "secret");
		xml.open(80, address);
		session = new SnmpSession();
		session.setAddress(address);
		session.setVersion(1);
		session.setReadCommunity("public");
		session.setWriteCommunity("private");
		session.open();
	}

	@After
	public void stop() {
		// Releasing the address first means the next test gets a new manager for its new device.
		XmlMOFactory.getInstance().releaseChassisManager(address);
		session.close();
		xml.close();
		chassis.close();
	}

	String snmpText(String instance) throws Exception {
		// Reads an OctetString instance and turns its bytes into text with the platform charset.
		return new String(((SnmpString) session.get(new SnmpOID(MibNode.parseName(instance)))).getValue());
	}

	@Test
	public void ts120ReadsItsPropertiesCardsAndPortsAndSetsItsName() throws Exception {
		start("stubs/devices/ts120.txt");
		TsChassisManager manager = XmlMOFactory.getInstance().getChassisManager(address, AUTH);
		// The manager class is chosen by the device read; this device gives a Ts120ChassisManager,
		// which reports no I/O modules.
		assertTrue(manager instanceof Ts120ChassisManager);
		assertFalse(manager.supportsIoModules());
		assertEquals("ts120-lab1", manager.getSystemName());
		assertEquals("TS12A4410023", manager.getSerialNumber());
		assertEquals(new AddressId("00:05:ad:01:20:00"), manager.getBaseMacAddress());
		assertEquals("00:05:ad:00:00:01:20:00", manager.getProperty("tsDevBackplaneChassisGuid"));
		assertEquals(12007L, manager.getLastConfigSave());
		// The last boot must lie at least 200 seconds in the past.
		assertTrue(manager.getLastBoot().getTime() <= System.currentTimeMillis() - 200 * 1000);

		assertEquals(1, manager.getSlots().size());
		assertEquals(1, manager.getCards().size());
		TsChasCard card = manager.getCard(1);
		assertEquals("slot 1: controllerIb24port4X, up", card.toString());
		// 25 ports: 24 data ports plus the management port. A lookup by an unknown ifIndex returns
		// null.
		assertEquals(25, manager.getInterfacePorts().size()); // 24 ports and the management port
		assertEquals(1, manager.getInterfacePorts(1).getIfIndex());
		assertNull(manager.getInterfacePorts(100));

		manager.setSystemName("ts120-lab2");
		// The name is checked over SNMP to show it reached the device, not only the manager's
		// copy.
		assertEquals("ts120-lab2", snmpText("sysName.0"));
		assertEquals("ts120-lab2", manager.getSystemName());
		// Setting the name leaves the card objects in place; the same instance comes back.
		assertSame(card, manager.getCard(1));
	}

	@Test
	public void srpManagerReadsAddsAndRemovesInitiators() throws Exception {
		start("stubs/devices/igr.txt");
		TsChassisManager chassisManager = XmlMOFactory.getInstance().getChassisManager(address, AUTH);
		assertTrue(chassisManager instanceof Ts360ChassisManager);
		SrpManager manager = chassisManager.getSrpManager();
		assertEquals(2, manager.getInitiators().size());
		assertEquals(2, manager.getTargets().size());
		assertEquals(2, manager.getAllLuns().size());
		assertEquals(3, manager.getItls().length);
		assertEquals(2, manager.getIts().length);
		assertEquals(Collections.singletonList(new XmlSrpFcGatewayImpl(2)), manager.getGateways());
		assertTrue(manager.isSrpEnabled());
		assertEquals(SrpManager.POLICY_RESTRICTED, manager.getDefaultLunPolicy());
		assertEquals(16, manager.getItlHighMark());
		manager.setProperty("tsSrpGlobalDefaultItlHiMark", new Integer(24));
		// The set value is read back from the device rather than kept only locally.
		assertEquals(24, manager.getItlHighMark()); // read back with the set

		SrpInitiator host2 = find(manager, new AddressId("00:05:ad:00:00:b2:00:01"));
		assertEquals("host2 SRP initiator", host2.getDescription());
		assertTrue(host2.isActive());
		assertEquals(2, host2.getWwpnBindings().length);
		SrpItl[] itls = manager.getItls(host2);
		assertEquals(1, itls.length);
		SrpTarget a0 = manager.getTarget(new AddressId("50:06:01:60:10:20:30:40"));
		SrpTarget b0 = manager.getTarget(new AddressId("50:06:01:68:10:20:30:40"));
		assertSame(b0, itls[0].getTarget());
		assertEquals("lun0 database", itls[0].getLun().getDescription());
		assertEquals("lun0 database", itls[0].getLun().getProperty("tsSrpLuDescription"));
		itls[0].getLun().setProperties(Collections.singletonMap("tsSrpLuDeviceCategory", new Integer(2)));
		assertEquals(2, itls[0].getLun().getDeviceCategory()); // read back with the set
		assertEquals(SrpManager.POLICY_RESTRICTED, itls[0].getLunPolicy());
		// lun0 is reached through both targets, lun1 through A0
		assertEquals(2, manager.getLuns(a0).length);
		assertEquals(1, manager.getLuns(b0).length);

		AddressId wwnn = new AddressId("20:00:00:05:ad:03:b3:00");
		manager.addInitiator(HOST3, EXT0, "host3", wwnn);
		SrpInitiator host3 = find(manager, HOST3);
		assertEquals(wwnn, host3.getWwnn());
		// The row index is the GUID's 8 bytes followed by the extension's 8 bytes, each as a
		// decimal sub-identifier (0x05 is 5, 0xad is 173, 0xb3 is 179).
		assertEquals("host3", snmpText("tsSrpInitiatorDescription.0.5.173.0.0.179.0.1.0.0.0.0.0.0.0.0"));
		manager.removeInitiator(host3);
		assertNull(find(manager, HOST3));
		assertEquals(2, manager.getInitiators().size());
	}

	@Test
	public void srpLunsAndInitiatorsReadApartAreFoundInAHashSet() throws Exception {
		start("stubs/devices/igr.txt");
		SrpManager srp = XmlMOFactory.getInstance().getSrpManager(address, AUTH);
		// A second manager built directly, apart from the factory, must yield LUNs and initiators
		// equal to and hashing like the first's.
		SrpManager again = new XmlSrpManagerImpl(address, AUTH.getPwAuthentication());
		Collection luns = srp.getAllLuns();
		assertTrue(new HashSet(luns).containsAll(again.getAllLuns()));
		assertTrue(new HashSet(srp.getInitiators()).containsAll(again.getInitiators()));
		// A LUN does not equal a String, not even its own description.
		assertFalse(luns.iterator().next().equals("lun0"));
	}

	@Test(expected = MoException.class)
	public void wrongCredentialsEndInMoException() throws Exception {
		start("stubs/devices/igr.txt");
		// Wrong credentials are refused when the manager is obtained, so the failure comes from
		// the factory call itself.
		XmlMOFactory.getInstance().getSrpManager(address, new TsAuthentication("admin", "wrong".toCharArray(), "private"));
	}

	@Test
	public void refusedCredentialsOfASecondCallerLeaveTheManagerWorking() throws Exception {
		start("stubs/devices/ts120.txt");
		TsChassisManager manager = XmlMOFactory.getInstance().getChassisManager(address, AUTH);
		try {
			// The refused second call must leave the manager already obtained for this address
			// usable; the SNMP read below confirms it still writes.
			XmlMOFactory.getInstance().getChassisManager(address, new TsAuthentication("admin", "wrong".toCharArray(), "private"));
			fail();
		} catch (MoException e) {
		}
		manager.setSystemName("ts120-lab3");
		assertEquals("ts120-lab3", snmpText("sysName.0"));
	}

	@Test
	public void anErrorReplyEndsInMoException() throws Exception {
		start("stubs/devices/ts120.txt");
		TsXmlClient client = new TsXmlClient(address, AUTH.getPwAuthentication());
		TsSetBlock set = new TsSetBlock("system");
		set.addFieldValue("sysDescr", "a read-only object");
		try {
			// Setting a read-only object makes the device send an error reply, which becomes an
			// MoException.
			client.executeSets(Collections.singletonList(set));
			fail();
		} catch (MoException e) {
			// The message joins the reply's errorMessage and errorStr with ": ".
			assertEquals("Cannot set sysDescr: notWritable", e.getMessage());
		}
	}

	/**
	 * Linear search by GUID, returning null when absent; the same lookup is used after an add and
	 * after a remove.
	 */
	static SrpInitiator find(SrpManager manager, AddressId guid) {
		for (Iterator iter = manager.getInitiators().iterator(); iter.hasNext();) {
			SrpInitiator initiator = (SrpInitiator) iter.next();
			if (initiator.getGuid().equals(guid))
				return initiator;
		}
		return null;
	}
}
