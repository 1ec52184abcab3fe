/*
 * Runs SrpManagerImpl over SNMP against a chassis loaded from a device file, with a second session
 * acting as another client that reads what the manager wrote or changes the device behind its
 * back. Each test starts a fresh chassis and both sessions, and closes them afterwards. Events are
 * captured by a proxy listener that flattens each call into its method name followed by the
 * event's objects. Identity checks (assertSame) show that ITLs, targets and LUNs link to the same
 * instances the manager hands out.
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpChangeListener;
import com.renlara.mo.SrpEvent;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpManager;
import com.renlara.mo.SrpTarget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The SNMP SRP manager against the chassis stand-in on the IGR data: 2 initiators with 2 WWPN
 * bindings each, 2 targets, 2 LUNs, 3 ITLs, 2 initiator-targets and the FC card in slot 2.
 */
public class SrpManagerImplTest {

	static final AddressId HOST2 = new AddressId("00:05:ad:00:00:b2:00:01");
	static final AddressId HOST3 = new AddressId("00:05:ad:00:00:b3:00:01");
	static final AddressId EXT0 = new AddressId("00:00:00:00:00:00:00:00");
	static final AddressId TARGET_B0 = new AddressId("50:06:01:68:10:20:30:40");

	ChassisStandIn chassis;
	SnmpSession session;
	SnmpSession other; // the device changed by someone else

	@Before
	public void start() throws Exception {
		// A new chassis per test, so changes one test makes never reach another.
		chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		session = open();
		other = open();
	}

	SnmpSession open() throws Exception {
		// Both sessions come from here, so they reach the same chassis the same way.
		return StandIns.connect(new SnmpSession(), chassis, 1);
	}

	@After
	public void stop() {
		// Sessions are closed before the chassis they talk to.
		session.close();
		other.close();
		chassis.close();
	}

	@Test
	public void refreshReadsEveryKindAndRelatesItls() throws Exception {
		// The constructor already reads the device; no refresh call comes before the counts.
		SrpManagerImpl manager = new SrpManagerImpl(session);
		assertEquals(2, manager.getInitiators().size());
		assertEquals(2, manager.getTargets().size());
		assertEquals(2, manager.getAllLuns().size());
		assertEquals(3, manager.getItls().length);
		assertEquals(2, manager.getIts().length);
		assertEquals(Collections.singletonList(new SrpFcGatewayImpl(2)), manager.getGateways());
		assertEquals(2, manager.getAllFcPorts().size());
		assertTrue(manager.isSrpEnabled());
		assertEquals(60, manager.getSeqItlMinIoTimeout());

		SrpInitiator host2 = find(manager, HOST2);
		assertEquals("host2 SRP initiator", host2.getDescription());
		assertTrue(host2.isActive());
		assertEquals(2, host2.getWwpnBindings().length);
		SrpItl[] itls = manager.getItls(host2);
		assertEquals(1, itls.length);
		SrpTarget b0 = manager.getTarget(TARGET_B0);
		// Same instances, not equal copies: the manager resolves each ITL's initiator, target and
		// LUN to the objects it holds.
		assertSame(host2, itls[0].getInitiator());
		assertSame(b0, itls[0].getTarget());
		assertSame(manager.getLun(TARGET_B0, EXT0), itls[0].getLun());
		assertEquals("lun0 database", itls[0].getLun().getDescription());
		assertEquals(SrpManager.POLICY_RESTRICTED, itls[0].getLunPolicy());
		assertFalse(itls[0].isActive());
		assertEquals(1, manager.getLuns(b0).length);
		// The LUN of host2's ITL is shared by two of the three ITLs, and the single gateway
		// carries all three.
		assertEquals(2, manager.getItls(itls[0].getLun()).length);
		assertEquals(3, manager.getItls((SrpFcGateway) manager.getGateways().iterator().next()).length);
	}

	@Test
	public void addingAndRemovingAnInitiatorFireEvents() throws Exception {
		SrpManagerImpl manager = new SrpManagerImpl(session);
		List events = record(manager);
		AddressId wwnn = new AddressId("20:00:00:05:ad:03:b3:00");
		// Adding goes to the device and also updates the manager's own list, which find reads
		// straight after.
		manager.addInitiator(HOST3, EXT0, "host3", wwnn);
		SrpInitiator host3 = find(manager, HOST3);
		assertEquals("host3", host3.getDescription());
		assertEquals(wwnn, host3.getWwnn());
		// Exactly one listener call: the method name, then the new initiator.
		assertEquals(Arrays.asList(new Object[] { "initiatorsAdded", host3 }), events);

		events.clear();
		manager.removeInitiator(host3);
		assertEquals(Arrays.asList(new Object[] { "initiatorsRemoved", host3 }), events);
		assertNull(find(manager, HOST3));
	}

	@Test
	public void refreshAfterADeviceChangeReportsOnlyThatChange() throws Exception {
		SrpManagerImpl manager = new SrpManagerImpl(session);
		SrpLun lun1 = manager.getLun(new AddressId("50:06:01:60:10:20:30:40"), new AddressId("00:01:00:00:00:00:00:00"));
		List events = record(manager);
		// Written through the second session, so the manager's cached model is stale until it
		// refreshes. The instance OID is the column OID followed by the LUN's index.
		other.set(new SnmpOID(MibNode.get("tsSrpLuDescription").getOid(), SnmpUtil.createSnmpIndex(lun1.getLogicalId())),
			new SnmpString("lun1 archive"));
		manager.refreshAsNecessary();
		// Only the changed LUN is reported, and the same lun1 instance is updated in place rather
		// than replaced.
		assertEquals(Arrays.asList(new Object[] { "lunsChanged", lun1 }), events);
		assertEquals("lun1 archive", lun1.getDescription());
	}

	@Test
	public void recommendedWwnnAndWwpnsComeFromTheAllocator() throws Exception {
		SrpManagerImpl manager = new SrpManagerImpl(session);
		AddressId wwnn = manager.getRecommendedWwnn(HOST3, EXT0);
		// The manager's recommendation matches the allocator scalar read separately, and a
		// different GUID gets a different WWNN.
		assertEquals(wwnn, new AddressId(((SnmpString) other.get(allocator("RecommendedWwnn"))).getValue()));
		assertFalse(wwnn.equals(manager.getRecommendedWwnn(HOST2, EXT0)));

		// ifIndexes 129 and 130 are card 2, ports 1 and 2 (2 * 64 + 1 and + 2), and each gets its
		// own WWPN.
		PortWwpnBinding[] wwpns = manager.getRecommendedWwpns(HOST3, EXT0, new int[] { 129, 130 });
		assertEquals(new InterfacePortId(2, 1), wwpns[0].getPortId());
		assertEquals(new InterfacePortId(2, 2), wwpns[1].getPortId());
		assertFalse(wwpns[0].getWwpn().equals(wwpns[1].getWwpn()));
		// The allocator scalar now holds the last WWPN handed out, that is, the one for the second
		// port.
		assertEquals(wwpns[1].getWwpn(), new AddressId(((SnmpString) other.get(allocator("RecommendedWwpn"))).getValue()));
		try {
			// 193 is card 3, port 1, which is not an FC port, so no WWPN can be recommended for
			// it.
			manager.getRecommendedWwpns(HOST3, EXT0, new int[] { 193 }); // an Ethernet port
			fail();
		} catch (MoException e) {
		}

		// bound to a new initiator
		manager.addInitiator(HOST3, EXT0, "host3", wwnn);
		find(manager, HOST3).updateWwpnBindings(wwpns);
		List bound = new ArrayList();
		PortWwpnBinding[] bindings = find(manager, HOST3).getWwpnBindings();
		for (int i = 0; i < bindings.length; i++)
			bound.add(bindings[i].getPortId().getIfIndex() + " " + bindings[i].getWwpn());
		// Binding order is not fixed, so both sides are compared as sorted "ifIndex wwpn" strings.
		Collections.sort(bound);
		assertEquals(Arrays.asList(new String[] { "129 " + wwpns[0].getWwpn(), "130 " + wwpns[1].getWwpn() }), bound);
	}

	@Test
	public void policiesEncodedBothWays() throws Exception {
		// Device value 1 means restricted and 2 means unrestricted; these are the values the
		// chassis columns carry.
		assertEquals(SrpManager.POLICY_RESTRICTED, AbstractSrpManagerImpl.decodePolicy(1));
		assertEquals(SrpManager.POLICY_UNRESTRICTED, AbstractSrpManagerImpl.decodePolicy(2));
		assertEquals(1, AbstractSrpManagerImpl.encodePolicyVal(SrpManager.POLICY_RESTRICTED));
		assertEquals(2, AbstractSrpManagerImpl.encodePolicyVal(SrpManager.POLICY_UNRESTRICTED));

		SrpManagerImpl manager = new SrpManagerImpl(session);
		assertEquals(SrpManager.POLICY_RESTRICTED, manager.getDefaultLunPolicy());
		assertEquals(SrpManager.POLICY_UNRESTRICTED, manager.getDefaultGatewayPortMaskPolicy());
		manager.setProperty("tsSrpGlobalDefaultLunPolicy", new Integer(SrpManager.POLICY_UNRESTRICTED));
		// The property is written to the device, where the other session reads it, and the
		// manager's getter reflects it too.
		assertEquals(new SnmpInt(2), other.get(new SnmpOID(MibNode.parseName("tsSrpGlobalDefaultLunPolicy.0"))));
		assertEquals(SrpManager.POLICY_UNRESTRICTED, manager.getDefaultLunPolicy());

		// ITL access: restricted, then back to the default
		SrpItl itl = manager.getItls(find(manager, new AddressId("00:05:ad:00:00:b1:00:01")))[0];
		SnmpOID policy = new SnmpOID(MibNode.get("tsSrpItlLunPolicy").getOid(), SrpItlImpl.createSnmpIndex(itl));
		// Judging by these two calls, the first list argument restricts ITLs and the third list
		// reverts them.
		manager.modifyItlAccess(Collections.singletonList(itl), null, null);
		assertEquals(new SnmpInt(1), other.get(policy));
		assertEquals(SrpManager.POLICY_RESTRICTED, itl.getLunPolicy());
		manager.modifyItlAccess(null, null, Collections.singletonList(itl));
		// The expected 2 is the default LUN policy set to unrestricted above.
		assertEquals(new SnmpInt(2), other.get(policy));
		assertEquals(SrpManager.POLICY_UNRESTRICTED, itl.getLunPolicy());
	}

	@Test
	public void initiatorsReadTwiceHashAlike() throws Exception {
		SrpInitiator host2 = find(new SrpManagerImpl(session), HOST2);
		// Initiators read by two separate managers must agree on equals and hashCode, or the
		// HashSet lookup fails.
		assertTrue(new HashSet(Collections.singleton(host2)).contains(find(new SrpManagerImpl(other), HOST2)));
	}

	@Test(expected = MoException.class)
	public void anSnmpErrorIsAnMoException() throws Exception {
		SrpManagerImpl manager = new SrpManagerImpl(session);
		// A short timeout and no retries make the failing request end quickly once the chassis is
		// gone.
		session.setTimeout(300);
		session.setRetries(0);
		chassis.close();
		// Refresh meets the closed chassis, and the SNMP failure surfaces as MoException.
		manager.refresh();
	}

	static SnmpOID allocator(String column) {
		// The allocator objects are scalars, hence the .0 instance.
		return new SnmpOID(MibNode.parseName("tsSrpAllocator" + column + ".0"));
	}

	/**
	 * Linear search by GUID; returns null when no initiator matches.
	 */
	static SrpInitiator find(SrpManager manager, AddressId guid) {
		for (Iterator i = manager.getInitiators().iterator(); i.hasNext();) {
			SrpInitiator initiator = (SrpInitiator) i.next();
			if (initiator.getGuid().equals(guid))
				return initiator;
		}
		return null;
	}

	/** The listener calls to come, each as its method name and the objects of its event */
	static List record(SrpManager manager) {
		final List events = new ArrayList();
		// A dynamic proxy catches every SrpChangeListener method without naming each one. Each
		// method is assumed to take the SrpEvent as its first argument.
		manager.addSrpChangeListener((SrpChangeListener) Proxy.newProxyInstance(SrpManagerImplTest.class.getClassLoader(),
			new Class[] { SrpChangeListener.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					SrpEvent e = (SrpEvent) args[0];
					// Global changes are left out, so the recorded list holds only object-level
					// changes.
					if (!method.getName().equals("globalsChanged")) {
						events.add(method.getName());
						// The kinds are always appended in this fixed order, so expected lists put
						// the method name first, then initiators, targets, LUNs, ITLs, ITs and
						// gateways.
						Object[][] kinds = { e.getInitiators(), e.getTargets(), e.getLuns(), e.getItls(), e.getIts(),
							e.getGateways() };
						for (int k = 0; k < kinds.length; k++)
							events.addAll(Arrays.asList(kinds[k]));
					}
					return null;
				}
			}));
		return events;
	}
}
