/*
 * Tests FabricManagerImpl against a ChassisStandIn that is loaded from a device data file and
 * reached through an SnmpSession on the loopback address. Each test builds its manager from a
 * session made by open, which records the chassis and the session so that the @After method closes
 * both. Events records every array passed to the listener, so tests can count notifications and
 * pick out the subnet each one carried. The tests check reading, adding, removing and editing
 * subnets, that clearAll leaves a collection handed out earlier unchanged, and that two managers
 * each read their own chassis.
 */
package com.renlara.subnet;

import static org.junit.Assert.*;

import com.renlara.mo.AddressId;
import com.renlara.subnet.mo.SubnetEventListener;
import com.renlara.subnet.mo.SubnetManager;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The subnets of the IGR stand-in: one subnet manager, fe:80::, the master, with its DB sync row.
 */
public class FabricManagerImplTest {

	static final AddressId PREFIX = new AddressId("fe:80:00:00:00:00:00:00");

	/**
	 * open adds one entry to each list per call, and close walks both lists, closing every session
	 * before any chassis.
	 */
	List _chassis = new ArrayList();
	List _sessions = new ArrayList();

	@After
	public void close() {
		for (int i = 0; i < _sessions.size(); i++)
			((SnmpSession) _sessions.get(i)).close();
		for (int i = 0; i < _chassis.size(); i++)
			((ChassisStandIn) _chassis.get(i)).close();
	}

	/** A session to a new stand-in of the data file */
	SnmpSession open(String file, int version) throws Exception {
		// Port 0 makes the chassis answer on a free port, which lets one test run two chassis side
		// by side.
		ChassisStandIn chassis = StandIns.start(file, 0, InetAddress.getLoopbackAddress());
		_chassis.add(chassis);
		// The version goes to SnmpSession.setVersion. Writes use the community "private", and with
		// a 1000 ms timeout and no retries an unanswered request fails after about one second.
		SnmpSession s = StandIns.session(chassis, version, "private", 1000);
		_sessions.add(s);
		return s;
	}

	/**
	 * The size check runs before the subnet is taken, so a data file with more subnets fails here
	 * instead of returning an arbitrary one.
	 */
	static SubnetManager only(FabricManager fm) {
		assertEquals(1, fm.getSubnets().size());
		return (SubnetManager) fm.getSubnets().iterator().next();
	}

	static class Events implements SubnetEventListener {
		/**
		 * Each callback appends its whole array, so a list's size counts notifications rather than
		 * subnets, and element [0] of an entry is the first subnet of that notification.
		 */
		List added = new ArrayList(), removed = new ArrayList(), changed = new ArrayList();

		public void subnetsAdded(SubnetManager[] s) {
			added.add(s);
		}

		public void subnetsRemoved(SubnetManager[] s) {
			removed.add(s);
		}

		public void subnetsChanged(SubnetManager[] s) {
			changed.add(s);
		}
	}

	@Test
	public void readsTheSubnetsAndTheirDbSync() throws Exception {
		FabricManager fm = new FabricManagerImpl(open("stubs/devices/igr.txt", 1));
		SubnetManager sm = only(fm);
		assertEquals(PREFIX, sm.getSubnetPrefix());
		assertEquals(new AddressId("00:05:ad:00:00:03:30:00"), sm.getGuid());
		assertEquals(10, sm.getPriority());
		assertEquals(3, sm.getOperStatus());
		assertEquals(18734, sm.getActCount());
		assertEquals(10, sm.getSweepInterval());
		assertEquals(200, sm.getResponseTimeout());
		assertTrue(sm.isDbSyncEnabled());
		assertEquals(1, sm.getDbSyncMaxBackupSms());
		assertEquals(900, sm.getDbSyncColdSyncLimitPeriod());
		assertEquals(3600, sm.getDbSyncResyncInterval());

		// and the other tables of the subnet manager
		assertEquals(2, fm.getPartitionsMgr().getPartitions().size());
		assertEquals(2, fm.getMcastMgr().getGroups().getNumRows());
		assertEquals(2, fm.getMcastMgr().getMembers().getNumRows());
		assertEquals(2, fm.getServicesMgr().getServices().getNumRows());
		assertEquals(4, fm.getRouteMgr().getSwitchRoutes().getNumRows());
	}

	@Test
	public void addsAndRemovesASubnet() throws Exception {
		// v2c, as the program's session: a removed row reads as noSuchInstance
		FabricManager fm = new FabricManagerImpl(open("stubs/devices/igr.txt", 1));
		Events events = new Events();
		fm.addSubnetEventListener(events);
		AddressId prefix = new AddressId("fe:80:00:00:00:00:00:01");

		// The key is passed as null, and the assertions below show that priority 5 and LMC 1 are
		// kept and that the SM key falls back to the prefix.
		fm.addSubnet(prefix, 5, null, 1);
		assertEquals(2, fm.getSubnets().size());
		assertEquals(1, events.added.size());
		SubnetManager added = ((SubnetManager[]) events.added.get(0))[0];
		assertEquals(prefix, added.getSubnetPrefix());
		assertEquals(5, added.getPriority());
		assertEquals(1, added.getLmc());
		assertEquals(prefix, added.getSmKey()); // no key given: the prefix
		assertTrue(fm.getSubnets().contains(added));

		// assertSame requires the listener to receive the very object that was removed, not a
		// fresh reading of it.
		fm.removeSubnet(added);
		assertEquals(PREFIX, only(fm).getSubnetPrefix());
		assertEquals(1, events.removed.size());
		assertSame(added, ((SubnetManager[]) events.removed.get(0))[0]);
	}

	@Test
	public void editsASubnetAndItsDbSync() throws Exception {
		SnmpSession session = open("stubs/devices/igr.txt", 1);
		FabricManager fm = new FabricManagerImpl(session);
		Events events = new Events();
		fm.addSubnetEventListener(events);
		SubnetManager sm = only(fm);

		Map props = new HashMap();
		props.put("sweep interval", Integer.valueOf(20));
		props.put("priority", Integer.valueOf(7));
		fm.editSubnet(sm, props);
		assertEquals(20, sm.getSweepInterval());
		assertEquals(7, sm.getPriority());
		// The response timeout was not among the props and keeps its 200, so editSubnet changes
		// only the keys it is given.
		assertEquals(200, sm.getResponseTimeout());
		// The OID index is the prefix's eight octets in decimal: fe:80:00:00:00:00:00:00 gives
		// 254, 128, 0, 0, 0, 0, 0, 0. Reading through the session checks that the value reached
		// the chassis and not only the SubnetManager object.
		assertEquals(new SnmpInt(20), session.get(new SnmpOID(MibNode.get("smConfigSweepInterval").getOid(),
			new int[] { 254, 128, 0, 0, 0, 0, 0, 0 })));
		assertEquals(1, events.changed.size());

		props = new HashMap();
		props.put("enable DB Sync", Boolean.FALSE);
		props.put("poll interval", Integer.valueOf(5));
		fm.editSubnetDbSync(sm, props);
		assertFalse(sm.isDbSyncEnabled());
		assertEquals(5, sm.getDbSyncPollInterval());
		// The DB sync edit fires a change notification of its own, which makes two in all.
		assertEquals(2, events.changed.size());
	}

	@Test
	public void clearAllKeepsTheSubnetsHandedOutBefore() throws Exception {
		FabricManager fm = new FabricManagerImpl(open("stubs/devices/igr.txt", 1));
		// before is taken ahead of clearAll and still holds one subnet afterwards, so clearAll
		// does not empty a collection already returned by getSubnets.
		Collection before = fm.getSubnets();
		fm.clearAll();
		assertEquals(1, before.size());
		assertEquals(0, fm.getSubnets().size());
	}

	@Test
	public void eachManagerTalksToItsOwnChassis() throws Exception {
		FabricManager igr = new FabricManagerImpl(open("stubs/devices/igr.txt", 1));
		FabricManager ts120 = new FabricManagerImpl(open("stubs/devices/ts120.txt", 1));
		// Refreshing one manager must leave the other alone, and each GUID matches its own data
		// file.
		igr.refreshAll();
		assertEquals(new AddressId("00:05:ad:00:00:03:30:00"), only(igr).getGuid());
		assertEquals(new AddressId("00:05:ad:00:00:01:20:00"), only(ts120).getGuid());
	}
}
