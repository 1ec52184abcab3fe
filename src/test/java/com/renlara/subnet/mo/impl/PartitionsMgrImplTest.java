/*
 * Tests PartitionsMgrImpl against a ChassisStandIn loaded from a device data file, with a fresh
 * chassis and session made before each test and closed after it. find and member look up a
 * partition by prefix and pkey, or a member by GUID and port, and return null when nothing
 * matches, so removals can be checked with assertNull. Events records each listener array so tests
 * can count added, removed and changed notifications and check which partition each one carried.
 * The tests cover decoding members from the vectors, adding and removing partitions and members,
 * clear, and refusing a duplicate partition.
 */
package com.renlara.subnet.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.subnet.mo.Partition;
import com.renlara.subnet.mo.PartitionEventListener;
import com.galtetix.lib.snmp.SnmpSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The partitions of the IGR stand-in: 7f:ff with the seven ports of the subnet, 80:02 with the
 * three hosts (host3 limited).
 */
public class PartitionsMgrImplTest {

	static final AddressId PREFIX = new AddressId("fe:80:00:00:00:00:00:00");
	static final AddressId HOST1 = new AddressId("00:05:ad:00:00:b1:00:00");

	ChassisStandIn _chassis;
	SnmpSession _session;

	@Before
	public void open() throws Exception {
		// Port 0 makes the chassis answer on a free port.
		_chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		// The session uses version 1 and writes with "private", and it gives up after one 1000 ms
		// try.
		_session = StandIns.session(_chassis, 1, "private", 1000);
	}

	@After
	public void close() {
		_session.close();
		_chassis.close();
	}

	static Partition find(PartitionsMgrImpl pm, String pKey) {
		Iterator i = pm.getPartitions().iterator();
		while (i.hasNext()) {
			Partition p = (Partition) i.next();
			// The pkey is matched by its toString, so callers must write it as AddressId prints
			// it, for example "7f:ff".
			if (p.getSubnetPrefix().equals(PREFIX) && p.getPKey().toString().equals(pKey))
				return p;
		}
		return null;
	}

	static Partition.Member member(Partition p, AddressId guid, int port) {
		Iterator i = p.getMembers().iterator();
		while (i.hasNext()) {
			Partition.Member m = (Partition.Member) i.next();
			if (m.getGuid().equals(guid) && m.getPort() == port)
				return m;
		}
		return null;
	}

	static class Events implements PartitionEventListener {
		List added = new ArrayList(), removed = new ArrayList(), changed = new ArrayList();

		public void partitionsAdded(Partition[] p) {
			added.add(p);
		}

		public void partitionsRemoved(Partition[] p) {
			removed.add(p);
		}

		public void partitionsChanged(Partition[] p) {
			changed.add(p);
		}
	}

	@Test
	public void readsPartitionsAndMembersFromTheVectors() {
		// Every test here passes null as the second constructor argument.
		PartitionsMgrImpl pm = new PartitionsMgrImpl(_session, null);
		assertEquals(2, pm.getPartitions().size());
		Partition all = find(pm, "7f:ff");
		assertEquals(7, all.getMembers().size());
		assertEquals(2, member(all, new AddressId("00:05:ad:00:00:b3:00:00"), 2).getPort());
		Partition hosts = find(pm, "80:02");
		assertEquals(3, hosts.getMembers().size());
		assertEquals(Partition.FULL_MEMBER, member(hosts, HOST1, 1).getType());
		assertEquals(Partition.LIMITED_MEMBER, member(hosts, new AddressId("00:05:ad:00:00:b3:00:00"), 1).getType());
		assertEquals(all.getMembers(), pm.getPossibleMembers());
	}

	@Test
	public void addsAndRemovesAPartitionAndAMember() throws Exception {
		PartitionsMgrImpl pm = new PartitionsMgrImpl(_session, null);
		Events events = new Events();
		pm.addPartitionEventListener(events);

		// A new partition starts with no members and is announced in one added notification that
		// carries the same object find returns.
		pm.addPartition(PREFIX, new AddressId("80:03"));
		Partition p = find(pm, "80:03");
		assertEquals(0, p.getMembers().size());
		assertSame(p, ((Partition[]) events.added.get(0))[0]);

		// Adding and then removing a member each fire a change for the partition rather than an
		// add or remove, so there are two changes after removeMember.
		pm.addMember(p, HOST1, 1, Partition.LIMITED_MEMBER);
		assertEquals(Partition.LIMITED_MEMBER, member(p, HOST1, 1).getType());
		assertEquals(1, p.getMembers().size());
		assertSame(p, ((Partition[]) events.changed.get(0))[0]);

		pm.removeMember(p, HOST1, 1);
		assertEquals(0, p.getMembers().size());
		assertEquals(2, events.changed.size());

		// After removal the count is back to the two partitions of the data file.
		pm.removePartition(p);
		assertNull(find(pm, "80:03"));
		assertSame(p, ((Partition[]) events.removed.get(0))[0]);
		assertEquals(2, pm.getPartitions().size());
	}

	@Test
	public void clearKeepsTheCollectionHandedOutBefore() {
		PartitionsMgrImpl pm = new PartitionsMgrImpl(_session, null);
		// before is taken ahead of clear and keeps its two partitions, so clear does not empty a
		// collection already handed out.
		Collection before = pm.getPartitions();
		pm.clear();
		assertEquals(2, before.size());
		assertEquals(0, pm.getPartitions().size());
	}

	@Test
	public void anExistingPartitionIsNotAddedAgain() {
		PartitionsMgrImpl pm = new PartitionsMgrImpl(_session, null);
		try {
			// 80:02 already exists in the data file, so addPartition must throw MoException with
			// exactly this message, and fail() catches a normal return.
			pm.addPartition(PREFIX, new AddressId("80:02"));
			fail();
		} catch (MoException e) {
			assertEquals("Partition already exists", e.getMessage());
		}
	}
}
