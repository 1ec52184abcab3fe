/*
 * Runs TsBridgingManagerImpl over SNMP against a chassis loaded per test, checking that bridge
 * groups are read, that free ports are computed, and that updates and removals reach the device.
 * Each test creates a new chassis, session and manager in that order. Changes to a group object
 * are local until updateBridgeGroup sends them, so tests fetch the group again to see what the
 * device holds. The expected port numbers follow ifIndex = card * 64 + port: 3/3 is 195, 3/5 is
 * 197 and 15/1 is 961.
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.TsBridgeEnd;
import com.renlara.mo.TsBridgeGroup;
import com.galtetix.lib.snmp.SnmpSession;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The bridging manager against the stand-in's IGR data: Ethernet ports 3/1-3/8, InfiniBand ports
 * 15/1-15/12; group 1 on 3/3 (untagged) and 15/1 (P_Key ff:ff), group 3 on 3/5 (VLAN 40) and 15/2.
 */
public class TsBridgingManagerImplTest {

	ChassisStandIn _chassis;
	SnmpSession _session;
	TsBridgingManagerImpl _manager;

	@Before
	public void open() throws Exception {
		_chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		// The manager is built from this session and reads the device as it is constructed.
		_session = StandIns.session(_chassis, 1, "private", 500);
		_manager = new TsBridgingManagerImpl(_session);
	}

	@After
	public void close() {
		_session.close();
		_chassis.close();
	}

	/**
	 * Fetches a group by id from the manager's current list, or null when the id is absent; called
	 * again after changes to get the fresh state.
	 */
	TsBridgeGroup group(int id) {
		for (Iterator it = _manager.getBridgeGroups().iterator(); it.hasNext();) {
			TsBridgeGroup g = (TsBridgeGroup) it.next();
			if (g.getId() == id)
				return g;
		}
		return null;
	}

	/**
	 * Reduces bridge ends to their ifIndexes in iteration order, so tests can check membership.
	 */
	static Vector ifIndexes(Collection ends) {
		Vector v = new Vector();
		for (Iterator it = ends.iterator(); it.hasNext();)
			v.addElement(Integer.valueOf(((TsBridgeEnd) it.next()).getPortId().getIfIndex()));
		return v;
	}

	@Test
	public void readsTheGroupsOfTheChassis() throws Exception {
		assertEquals(2, _manager.getBridgeGroups().size());
		TsBridgeGroup one = group(1);
		assertEquals("lab-bridge", one.getName());
		assertEquals(InetAddress.getByName("192.168.30.0"), one.getSubnetPrefix().getAddress());
		assertEquals(24, one.getSubnetPrefix().getPrefixLength());
		assertTrue(one.isBroadcastForwardingEnabled());
		assertFalse(one.isIpMulticastEnabled());
		assertEquals(2, one.getLoopProtectionMethod());
		assertEquals(1, one.getRedundancyBinding().getRedundancyGroupId());
		assertEquals(100, one.getRedundancyBinding().getOperPriority());
		assertEquals(new InterfacePortId(3, 3), one.getEthernetPort().getPortId());
		// -1 is how an untagged Ethernet end reports its VLAN tag.
		assertEquals(-1, one.getEthernetPort().getVlanTag());
		assertEquals(new InterfacePortId(15, 1), one.getIbPort().getPortId());
		assertArrayEquals(new byte[] { -1, -1 }, one.getIbPort().getIbPkey());
		assertEquals(40, group(3).getEthernetPort().getVlanTag());
		// Groups 1 and 3 exist, and the expected next id is 2, which no group holds.
		assertEquals(2, _manager.getNextGroupId());
	}

	@Test
	public void availableEndsAreThePortsNoOtherGroupUses() {
		// With a null group, every port used by any group is excluded: 8 Ethernet ports minus 195
		// and 197 leaves 6, and 12 InfiniBand ports minus 961 and 962 leaves 10.
		Vector enet = ifIndexes(_manager.getAvailableEnetBridgeEnds(null));
		assertEquals(6, enet.size());
		assertFalse(enet.contains(Integer.valueOf(195)));
		assertFalse(enet.contains(Integer.valueOf(197)));
		assertTrue(enet.contains(Integer.valueOf(193)));
		Vector ib = ifIndexes(_manager.getAvailableIbBridgeEnds(null));
		assertEquals(10, ib.size());
		assertFalse(ib.contains(Integer.valueOf(961)));
		// a group's own ports are available to it
		enet = ifIndexes(_manager.getAvailableEnetBridgeEnds(group(1)));
		assertTrue(enet.contains(Integer.valueOf(195)));
		assertFalse(enet.contains(Integer.valueOf(197)));
	}

	@Test
	public void updatesAndRemovesAGroup() throws Exception {
		TsBridgeGroup three = group(3);
		three.setName("renamed");
		// The setters only change this object; nothing reaches the device before
		// updateBridgeGroup.
		three.setEthernetPort(three.createEthernetPort(new TsBridgeEnd(new InterfacePortId(3, 6)), -1));
		three.clearIbPort();
		_manager.updateBridgeGroup(three);
		// Fetched again, so the asserts check what the device returned, not the edited object.
		three = group(3);
		assertEquals("renamed", three.getName());
		assertEquals(new InterfacePortId(3, 6), three.getEthernetPort().getPortId());
		assertEquals(-1, three.getEthernetPort().getVlanTag());
		assertNull(three.getIbPort());

		_manager.removeBridgeGroup(three);
		assertNull(group(3));
		assertEquals(1, _manager.getBridgeGroups().size());
	}

	@Test
	public void refusesAnExistingIdAndAMissingGroup() throws Exception {
		// createBridgeGroup only builds the object; the duplicate id is rejected when
		// addBridgeGroup runs.
		TsBridgeGroup g = _manager.createBridgeGroup(3, "dup", group(1).getSubnetPrefix(),
			InetAddress.getByName("0.0.0.0"), InetAddress.getByName("0.0.0.0"), false, 2, false, 0, 0);
		try {
			_manager.addBridgeGroup(g);
			fail();
		} catch (MoException e) {
			assertEquals("Bridge group 3 already exists.", e.getMessage());
		}
		g = _manager.createBridgeGroup(7, "gone", group(1).getSubnetPrefix(),
			InetAddress.getByName("0.0.0.0"), InetAddress.getByName("0.0.0.0"), false, 2, false, 0, 0);
		try {
			_manager.updateBridgeGroup(g);
			fail();
		} catch (MoException e) {
			assertEquals("Bridge group 7 does not exist.", e.getMessage());
		}
		// Both refusals left the device untouched: group 3 keeps its name and there are still two
		// groups.
		assertEquals("vlan40", group(3).getName());
		assertEquals(2, _manager.getBridgeGroups().size());
	}

	@Test
	public void refusesAnAddressThatIsNotIpv4() throws Exception {
		// The IPv6 address is rejected when the group is added, and nothing is created.
		TsBridgeGroup g = _manager.createBridgeGroup(2, "v6", group(1).getSubnetPrefix(),
			InetAddress.getByName("::1"), InetAddress.getByName("0.0.0.0"), false, 2, false, 0, 0);
		try {
			_manager.addBridgeGroup(g);
			fail();
		} catch (MoException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Not an IPv4 address"));
		}
		assertNull(group(2));
	}
}
