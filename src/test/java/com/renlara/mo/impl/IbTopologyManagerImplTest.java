/*
 * Tests IbTopologyManagerImpl, which builds a fabric topology from the SM tables of the devices it
 * is given, against a chassis started from a data file on a fixed loopback address. Each test
 * starts a chassis, builds a manager pointed at that address, calls refreshTopology, and inspects
 * the result through node and links. label names nodes by GUID, and links turns each link into a
 * sorted "node/port-node/port" string. igrCopy writes an edited temporary copy of the data to
 * model a lost link or a standby SM, and stop closes the chassis and deletes that copy after each
 * test.
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.IbLink;
import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;
import com.renlara.mo.IbTopology;
import com.renlara.mo.IbTopologyListener;
import com.renlara.mo.IgrSwitchNode;
import com.renlara.mo.TsSwitchNode;
import com.galtetix.dm.DeviceConnectData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The topology of the IGR stand-in's fabric (its SM tables: the chassis switch, sw1, sw2, three
 * hosts, seven links). The manager reaches its devices on the SNMP port 161, so the stand-in
 * listens there on a loopback address of its own.
 */
public class IbTopologyManagerImplTest {

	static final String IGR = "stubs/devices/igr.txt";
	/**
	 * Used both to start the chassis and as the device address the manager queries, so the two
	 * always match.
	 */
	static final String ADDRESS = "127.0.11.1";

	ChassisStandIn _chassis;
	/**
	 * The temporary data copy, if any, which stop deletes.
	 */
	File _data;

	void start(String file) throws Exception {
		// Assigns _chassis so that stop can close it, and the link-removal test calls this twice
		// after closing and clearing the first chassis.
		_chassis = StandIns.start(file, 161, InetAddress.getByName(ADDRESS));
	}

	@After
	public void stop() {
		// _chassis is null if start failed or the test cleared it, and _data is null unless
		// igrCopy ran.
		if (_chassis != null)
			_chassis.close();
		if (_data != null)
			_data.delete();
	}

	/** A copy of the IGR data without the lines starting with one of drop, with the replacements made */
	File igrCopy(String[] drop, String from, String to) throws IOException {
		// Kept in _data so that stop deletes the file after the test.
		_data = File.createTempFile("igr", ".txt");
		BufferedReader in = new BufferedReader(new FileReader(IGR));
		PrintWriter out = new PrintWriter(new FileWriter(_data));
		String line;
		// The labelled continue skips a dropped line without writing it, so only kept lines get
		// the replacement.
		next: while ((line = in.readLine()) != null) {
			for (int i = 0; i < drop.length; i++)
				if (line.startsWith(drop[i]))
					continue next;
			// With from null, each line is copied unchanged, and String.replace swaps every
			// literal occurrence of from, not a pattern.
			out.println(from == null ? line : line.replace(from, to));
		}
		// Closing the writer flushes it, so the chassis reads every line of the copy.
		in.close();
		out.close();
		return _data;
	}

	/**
	 * A new manager whose only device is the chassis at ADDRESS, so no topology carries over
	 * between tests.
	 */
	static IbTopologyManagerImpl manager() {
		IbTopologyManagerImpl manager = new IbTopologyManagerImpl();
		DeviceConnectData device = new DeviceConnectData(ADDRESS, "public", "public");
		manager.setTsDevices(new DeviceConnectData[] { device });
		return manager;
	}

	/** The names of the data file's comment */
	static String label(IbNode node) {
		String guid = node.getNodeGuid().toString();
		String[][] names = { { "00:05:ad:00:00:03:30:00", "chassis" }, { "00:05:ad:00:00:0d:00:00", "sw1" },
			{ "00:05:ad:00:00:0e:00:00", "sw2" }, { "00:05:ad:00:00:b1:00:00", "host1" },
			{ "00:05:ad:00:00:b2:00:00", "host2" }, { "00:05:ad:00:00:b3:00:00", "host3" } };
		for (int i = 0; i < names.length; i++)
			if (names[i][0].equals(guid))
				return names[i][1];
		// A node missing from the table is named by its GUID text, so an unexpected node still
		// shows in assertion output.
		return guid;
	}

	/** "node/port-node/port" with the ends in order */
	static List links(IbTopology topo) {
		List links = new ArrayList();
		for (Iterator i = topo.getAllLinks().iterator(); i.hasNext();) {
			IbLink link = (IbLink) i.next();
			String a = label(link.getSrcPort().getParentNode()) + "/" + link.getSrcPort().getPortNum();
			String b = label(link.getDestPort().getParentNode()) + "/" + link.getDestPort().getPortNum();
			// The ends are put in string order, so a link reads the same from either end, e.g.
			// sw2/2 and sw1/2 give sw1/2-sw2/2.
			links.add(a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a);
		}
		// Sorting makes the list comparable to a fixed expected list.
		Collections.sort(links);
		return links;
	}

	static IbNode node(IbTopology topo, String label) {
		for (Iterator i = topo.getAllNodes().iterator(); i.hasNext();) {
			IbNode node = (IbNode) i.next();
			if (label(node).equals(label))
				return node;
		}
		return null;
	}

	@Test
	public void readsTheFabricOfTheMasterSm() throws Exception {
		start(IGR);
		IbTopologyManagerImpl manager = manager();
		manager.refreshTopology();

		// One device with a master SM gives one topology.
		assertEquals(1, manager.getAllTopologies().size());
		// The topology can be found by the device address here and by the chassis node's GUID
		// below.
		IbTopology topo = manager.getTopology(InetAddress.getByName(ADDRESS));
		assertNotNull(topo);
		// The six nodes are the chassis, sw1, sw2 and three hosts.
		assertEquals(6, topo.getAllNodes().size());

		// the managed chassis stands for its switch, with its ports numbered by ifIndex (slot 15)
		IbNode chassis = node(topo, "chassis");
		assertTrue(chassis instanceof IgrSwitchNode);
		assertEquals(InetAddress.getByName(ADDRESS), ((TsSwitchNode) chassis).getDeviceAddress());
		assertEquals("00:05:ad:00:00:03:30:00", chassis.getNodeGuid().toString());
		assertSame(chassis, topo.getMasterSmNode());
		assertSame(topo, manager.getTopology(chassis.getNodeGuid()));

		// the other switches are switch nodes, the hosts adapters
		int nSwitches = 0;
		for (Iterator i = topo.getAllNodes().iterator(); i.hasNext();) {
			IbNode node = (IbNode) i.next();
			// TsSwitchNode is tested first, so the chassis is skipped and is not counted with the
			// other switches.
			if (node instanceof TsSwitchNode)
				continue;
			if (node instanceof IbSwitchNodeImpl) {
				assertEquals(IbNode.TYPE_SWITCH, node.getNodeType());
				assertTrue(node.getDescription(), node.getDescription().startsWith("edge switch"));
				nSwitches++;
			} else {
				assertEquals(IbNode.TYPE_CA, node.getNodeType());
				assertTrue(node.getDescription(), node.getDescription().startsWith("host"));
			}
		}
		assertEquals(2, nSwitches);

		// Chassis port numbers follow the card * 64 + port rule, e.g. 961 = 15 * 64 + 1 and 968 =
		// 15 * 64 + 8.
		assertEquals(Arrays.asList(new String[] { "chassis/961-host1/1", "chassis/962-host2/1", "chassis/963-host3/1",
			"chassis/967-sw1/1", "chassis/968-sw2/1", "host3/2-sw1/3", "sw1/2-sw2/2" }), links(topo));

		// the ports: the chassis's external ones, and those of the others as the SM lists them
		List chassisPorts = new ArrayList();
		for (Iterator i = chassis.getPorts().iterator(); i.hasNext();)
			chassisPorts.add(new Integer(((IbPort) i.next()).getPortNum()));
		assertEquals("[961, 962, 963, 967, 968]", chassisPorts.toString());
		IbNode host3 = node(topo, "host3");
		assertEquals(2, host3.getPorts().size());
		IbPort host3Port1 = host3.getPort(1);
		assertEquals(4, host3Port1.getLinkState()); // active
		assertEquals(2, host3Port1.getLinkWidth()); // width4x
		// host3's port 1 has chassis port 963 as its remote port, the same object the chassis node
		// holds.
		assertSame(chassis.getPort(963), host3Port1.getRemotePort());
		// Linked chassis ports are in the topology's port set as well as in the node's.
		assertTrue(topo.getAllPorts().contains(chassis.getPort(961)));
		// 13 ports of the others and the 5 linked chassis ports
		assertEquals(18, topo.getAllPorts().size());
	}

	@Test
	public void aTs120KeepsTheLinksOfItsChassisWhoseIdsAreThoseOfItsSwitchChip() throws Exception {
		start("stubs/devices/ts120.txt");
		IbTopologyManagerImpl manager = manager();
		manager.refreshTopology();
		// Only the link count is checked, and seven links must come out of the ts120 data.
		assertEquals(7, manager.getTopology(InetAddress.getByName(ADDRESS)).getAllLinks().size());
	}

	@Test
	public void aRefreshTellsTheListenerOnlyOfChanges() throws Exception {
		start(IGR);
		IbTopologyManagerImpl manager = manager();
		manager.refreshTopology();
		IbTopology topo = manager.getTopology(InetAddress.getByName(ADDRESS));
		final int[] events = { 0 };
		// Added after the first refresh, so only later refreshes can be counted.
		topo.addTopologyListener(new IbTopologyListener() {
			public void topologyChanged() {
				events[0]++;
			}
		});

		manager.refreshTopology();
		// Refreshing unchanged data fires no event.
		assertEquals(0, events[0]);

		// the link sw1/3-host3/2 goes away: the SM reports it from neither end
		_chassis.close();
		// Cleared so that, if the next start fails, stop does not close this chassis a second
		// time.
		_chassis = null;
		// The trailing space keeps each prefix from matching longer instances that begin with the
		// same numbers.
		String sw1Port3 = ".254.128.0.0.0.0.0.0.0.5.173.0.0.13.0.0.3 ";
		String host3Port2 = ".254.128.0.0.0.0.0.0.0.5.173.0.0.179.0.0.2 ";
		List drop = new ArrayList();
		// Eight columns for each of the two ends give sixteen line prefixes to drop.
		String[] cols = { "SubnetPrefix", "LocalNodeGuid", "LocalPortId", "LocalNodeType", "RemoteNodeGuid",
			"RemotePortId", "RemoteNodeType", "LinkState" };
		for (int i = 0; i < cols.length; i++) {
			drop.add("tsIbSmNeighbor" + cols[i] + sw1Port3);
			drop.add("tsIbSmNeighbor" + cols[i] + host3Port2);
		}
		// The new chassis reads the filtered copy at the same address, so the same manager reaches
		// it.
		start(igrCopy((String[]) drop.toArray(new String[0]), null, null).getPath());

		manager.refreshTopology();
		// One removed link fires exactly one event.
		assertEquals(1, events[0]);
		// The existing topology object is updated in place, so the listener added to it stays
		// attached.
		assertSame(topo, manager.getTopology(InetAddress.getByName(ADDRESS)));
		assertEquals(6, links(topo).size());
		assertFalse(links(topo).contains("host3/2-sw1/3"));
		// host3 keeps its port 2, which now has no remote port.
		assertNull(node(topo, "host3").getPort(2).getRemotePort());
	}

	@Test
	public void noMasterSmGivesNoTopology() throws Exception {
		// Only the SM status line changes, from master to standby.
		start(igrCopy(new String[0], "smConfigOperStatus.254.128.0.0.0.0.0.0 = master",
			"smConfigOperStatus.254.128.0.0.0.0.0.0 = standby").getPath());
		IbTopologyManagerImpl manager = manager();
		final int[] events = { 0 };
		// This listener is on the manager, unlike the earlier one on a topology.
		manager.addTopologyListener(new IbTopologyListener() {
			public void topologyChanged() {
				events[0]++;
			}
		});
		manager.refreshTopology();

		assertTrue(manager.getAllTopologies().isEmpty());
		assertNull(manager.getTopology(InetAddress.getByName(ADDRESS)));
		// The refresh still fires one event, though it ends with no topology.
		assertEquals(1, events[0]);
	}
}
