/*
 * Caches a chassis's bridge groups and the Ethernet and InfiniBand ports they may use, read over
 * SNMP by refresh, and writes groups back with SNMP Set PDUs. The constructor reads once. Add and
 * update refresh first so the existence check sees the chassis's current rows, then send one Set
 * for the group's row and refresh again so the cache shows what the chassis kept. Reads of the
 * cache and refresh are synchronized on the manager. Every column of a group row is indexed by the
 * group ID alone.
 */
package com.renlara.mo.impl;

import com.renlara.mo.EnRdncyMemberBinding;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.SubnetPrefix;
import com.renlara.mo.TsBridgeEnd;
import com.renlara.mo.TsBridgeGroup;
import com.renlara.mo.TsBridgePort;
import com.renlara.mo.TsBridgingManager;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.util.Array;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Vector;

/**
 * The bridge groups of a chassis over SNMP: the rows of tsBridgeGroupTable, each holding its
 * Ethernet and InfiniBand port; the ports a group can use are the Ethernet and InfiniBand ports of
 * tsDevPortTable.
 */
public class TsBridgingManagerImpl implements TsBridgingManager {

	/**
	 * getNextGroupId tries IDs from 1 up to this bound and returns 0 when every one is taken.
	 */
	static final int MAX_GROUP_ID = 384;
	/**
	 * toGroup reads any value other than TRUE as false, including a missing column, which intValue
	 * turns into 0.
	 */
	static final int TRUE = 1, FALSE = 2; // TruthValue
	/**
	 * RowStatus values: CREATE_AND_GO makes the row in the same Set that writes its columns, and
	 * DESTROY deletes the row.
	 */
	static final int CREATE_AND_GO = 4, DESTROY = 6;

	/** The columns read, in the order toGroup takes them */
	static final String[] GROUP_COLUMNS = { "tsBridgeGroupId", "tsBridgeGroupName", "tsBridgeGroupSubnetPrefix",
		"tsBridgeGroupSubnetPrefixLen", "tsBridgeGroupEthernetNextHop", "tsBridgeGroupIbNextHop",
		"tsBridgeGroupBroadcastForwarding", "tsBridgeGroupLoopProtection", "tsBridgeGroupIpMulticast",
		"tsBridgeGroupRedundancyGroup", "tsBridgeGroupAdminPriority", "tsBridgeGroupOperPriority",
		"tsBridgeGroupEthernetIfIndex", "tsBridgeGroupEthernetVlanTag", "tsBridgeGroupIbIfIndex",
		"tsBridgeGroupIbPKey" };

	private SnmpSession session;
	private Vector groups = new Vector(); // TsBridgeGroup, in ID order
	/**
	 * enetEnds and ibEnds hold the tsDevPortTable ports split by the kind of their type;
	 * availableEnds filters them against the ports the groups hold.
	 */
	private Vector enetEnds = new Vector(); // TsBridgeEnd
	private Vector ibEnds = new Vector(); // TsBridgeEnd

	public TsBridgingManagerImpl(SnmpSession session) throws MoException {
		this.session = session;
		// A failed first read throws out of the constructor, so no manager exists without a filled
		// cache.
		refresh();
	}

	public synchronized void refresh() throws MoException {
		try {
			// toGroup takes each row's values by position, in GROUP_COLUMNS order.
			SnmpVar[][] rows = SnmpUtil.getBulkTable(nodes(GROUP_COLUMNS), 10, session);
			Vector newGroups = new Vector();
			for (int r = 0; r < rows.length; r++)
				newGroups.addElement(toGroup(rows[r]));

			// the kind of a port is the start of its type's label: ethernet1GTx, ib4xTx...
			SnmpVar[][] ports = SnmpUtil.getBulkTable(nodes(new String[] { "tsDevPortIfIndex", "tsDevPortType" }),
				20, session);
			// The labels of these enums give the kind test below its text.
			MibEnum[] types = MibNode.get("tsDevPortType").getEnums();
			Vector newEnet = new Vector(), newIb = new Vector();
			for (int r = 0; r < ports.length; r++) {
				// A port row with no type value is skipped, so that port is offered to no group.
				if (ports[r][1] == null)
					continue;
				// For example, a type labelled ethernet1GTx goes to the Ethernet list and ib4xTx
				// to the InfiniBand list; a label starting with neither goes to neither.
				String type = MibEnum.getLabel(types, intValue(ports[r][1]));
				TsBridgeEnd end = new TsBridgeEnd(new InterfacePortId(intValue(ports[r][0])));
				if (type.startsWith("ethernet"))
					newEnet.addElement(end);
				else if (type.startsWith("ib"))
					newIb.addElement(end);
			}
			// The cache is replaced only after both tables were read, so an SnmpException leaves
			// all three vectors as they were.
			groups = newGroups;
			enetEnds = newEnet;
			ibEnds = newIb;
		} catch (SnmpException e) {
			throw new MoException("Cannot read the bridge groups: " + e.getMessage());
		}
	}

	public synchronized Collection getBridgeGroups() {
		// A copy, so the caller's collection does not change with later refreshes.
		return new Vector(groups);
	}

	public synchronized int getNextGroupId() {
		// Scans upward for the first free ID: with groups 1, 2 and 4 it returns 3.
		for (int id = 1; id <= MAX_GROUP_ID; id++)
			if (getGroup(id) == null)
				return id;
		return 0;
	}

	public TsBridgeGroup createBridgeGroup(int id, String name, SubnetPrefix prefix, InetAddress ethernetNextHop,
		InetAddress ibNextHop, boolean broadcastForwarding, int loopProtectionMethod, boolean ipMulticast,
		int redundancyGroupId, int adminPriority) {
		// Only builds the object; nothing is sent. The third binding value, which toGroup fills
		// from tsBridgeGroupOperPriority, is 0 here, and addColumns never writes it.
		return new TsBridgeGroup(id, name, prefix, ethernetNextHop, ibNextHop, broadcastForwarding,
			loopProtectionMethod, ipMulticast, new EnRdncyMemberBinding(redundancyGroupId, adminPriority, 0));
	}

	/**
	 * group is the one being edited, so the ports it holds itself stay available; null marks every
	 * held port as unavailable.
	 */
	public Collection getAvailableEnetBridgeEnds(TsBridgeGroup group) {
		return availableEnds(enetEnds, group, true);
	}

	public Collection getAvailableIbBridgeEnds(TsBridgeGroup group) {
		return availableEnds(ibEnds, group, false);
	}

	public void addBridgeGroup(TsBridgeGroup group) throws MoException {
		// Refreshing first makes the existence check see rows made since the last read.
		refresh();
		if (getGroup(group.getId()) != null)
			throw new MoException("Bridge group " + group.getId() + " already exists.");
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
		// The row is created in the same PDU that writes its columns, so the chassis gets the row
		// and its values together.
		pdu.addVar(oid("tsBridgeGroupRowStatus", group), new SnmpInt(CREATE_AND_GO));
		addColumns(pdu, group);
		send(pdu);
		// The re-read puts the new row into the cache with the values the chassis holds for it.
		refresh();
	}

	public void updateBridgeGroup(TsBridgeGroup group) throws MoException {
		refresh();
		if (getGroup(group.getId()) == null)
			throw new MoException("Bridge group " + group.getId() + " does not exist.");
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
		addColumns(pdu, group);
		send(pdu);
		refresh();
	}

	public void removeBridgeGroup(TsBridgeGroup group) throws MoException {
		// Unlike add and update, no refresh or existence check precedes this Set, so a group
		// missing from the cache is still sent.
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
		pdu.addVar(oid("tsBridgeGroupRowStatus", group), new SnmpInt(DESTROY));
		send(pdu);
		refresh();
	}

	// The group with an ID, null if none
	private synchronized TsBridgeGroup getGroup(int id) {
		for (int i = 0; i < groups.size(); i++)
			if (((TsBridgeGroup) groups.elementAt(i)).getId() == id)
				return (TsBridgeGroup) groups.elementAt(i);
		return null;
	}

	// The ends no group but group has as its Ethernet (enet) or InfiniBand port
	private synchronized Collection availableEnds(Vector ends, TsBridgeGroup group, boolean enet) {
		Vector available = new Vector();
		for (int e = 0; e < ends.size(); e++) {
			TsBridgeEnd end = (TsBridgeEnd) ends.elementAt(e);
			boolean used = false;
			// The search stops at the first group that holds the port.
			for (int g = 0; g < groups.size() && !used; g++) {
				TsBridgeGroup other = (TsBridgeGroup) groups.elementAt(g);
				TsBridgePort port = enet ? other.getEthernetPort() : other.getIbPort();
				// A port counts as used only when a group other than group holds it: if group 3
				// holds Ethernet ifIndex 5, that port is available when group is 3 but not when
				// group is 2.
				used = port != null && port.getPortId().equals(end.getPortId())
					&& (group == null || other.getId() != group.getId());
			}
			if (!used)
				available.addElement(end);
		}
		return available;
	}

	// A group from the GROUP_COLUMNS of a row
	static TsBridgeGroup toGroup(SnmpVar[] row) {
		// Row positions: 0 ID, 1 name, 2 and 3 prefix and length, 4 and 5 next hops, 6 and 8
		// TruthValues, 7 loop protection, 9 to 11 redundancy group, admin and oper priority.
		TsBridgeGroup group = new TsBridgeGroup(intValue(row[0]), text(row[1]),
			new SubnetPrefix(address(row[2]), intValue(row[3])), address(row[4]), address(row[5]),
			intValue(row[6]) == TRUE, intValue(row[7]), intValue(row[8]) == TRUE,
			new EnRdncyMemberBinding(intValue(row[9]), intValue(row[10]), intValue(row[11])));
		// An ifIndex of 0 or a missing value means the group has no Ethernet port; otherwise
		// position 13 gives the VLAN tag.
		if (intValue(row[12]) > 0)
			group.setEthernetPort(new TsBridgePort(new InterfacePortId(intValue(row[12])), intValue(row[13]), null));
		// The InfiniBand port carries no VLAN tag (-1) and takes its PKey bytes from position 15,
		// or none when that value is not a string.
		if (intValue(row[14]) > 0)
			group.setIbPort(new TsBridgePort(new InterfacePortId(intValue(row[14])), -1,
				row[15] instanceof SnmpString ? ((SnmpString) row[15]).getValue() : new byte[0]));
		return group;
	}

	// The writable columns of a group
	private void addColumns(SnmpPDU pdu, TsBridgeGroup group) throws MoException {
		TsBridgePort enPort = group.getEthernetPort();
		TsBridgePort ibPort = group.getIbPort();
		pdu.addVar(oid("tsBridgeGroupName", group), new SnmpString(group.getName()));
		// ipAddress throws for a null or non-IPv4 prefix or next hop before anything is sent, so
		// the chassis is left unchanged.
		pdu.addVar(oid("tsBridgeGroupSubnetPrefix", group), ipAddress(group.getSubnetPrefix().getAddress()));
		pdu.addVar(oid("tsBridgeGroupSubnetPrefixLen", group), new SnmpInt(group.getSubnetPrefix().getPrefixLength()));
		pdu.addVar(oid("tsBridgeGroupEthernetNextHop", group), ipAddress(group.getEthernetNextHop()));
		pdu.addVar(oid("tsBridgeGroupIbNextHop", group), ipAddress(group.getIbNextHop()));
		pdu.addVar(oid("tsBridgeGroupBroadcastForwarding", group),
			new SnmpInt(group.isBroadcastForwardingEnabled() ? TRUE : FALSE));
		pdu.addVar(oid("tsBridgeGroupLoopProtection", group), new SnmpInt(group.getLoopProtectionMethod()));
		pdu.addVar(oid("tsBridgeGroupIpMulticast", group), new SnmpInt(group.isIpMulticastEnabled() ? TRUE : FALSE));
		pdu.addVar(oid("tsBridgeGroupRedundancyGroup", group),
			new SnmpInt(group.getRedundancyBinding().getRedundancyGroupId()));
		pdu.addVar(oid("tsBridgeGroupAdminPriority", group), new SnmpInt(group.getRedundancyBinding().getAdminPriority()));
		// A missing port is written as ifIndex 0, VLAN tag -1 and an empty PKey; toGroup reads
		// ifIndex 0 back as no port.
		pdu.addVar(oid("tsBridgeGroupEthernetIfIndex", group),
			new SnmpInt(enPort == null ? 0 : enPort.getPortId().getIfIndex()));
		pdu.addVar(oid("tsBridgeGroupEthernetVlanTag", group), new SnmpInt(enPort == null ? -1 : enPort.getVlanTag()));
		pdu.addVar(oid("tsBridgeGroupIbIfIndex", group), new SnmpInt(ibPort == null ? 0 : ibPort.getPortId().getIfIndex()));
		pdu.addVar(oid("tsBridgeGroupIbPKey", group), new SnmpString(ibPort == null ? new byte[0] : ibPort.getIbPkey()));
	}

	private void send(SnmpPDU pdu) throws MoException {
		try {
			// An SnmpException from the Set reaches the caller as an MoException with the same
			// message.
			session.send(pdu);
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
	}

	static SnmpOID oid(String column, TsBridgeGroup group) {
		// Group 7's name, for example, is the tsBridgeGroupName OID followed by 7.
		return new SnmpOID(MibNode.get(column).getOid(), new int[] { group.getId() });
	}

	static MibNode[] nodes(String[] names) {
		// Names are resolved with MibNode.get in the order given, so the result matches the order
		// of names.
		MibNode[] nodes = new MibNode[names.length];
		for (int i = 0; i < names.length; i++)
			nodes[i] = MibNode.get(names[i]);
		return nodes;
	}

	static SnmpIpAddress ipAddress(InetAddress address) throws MoException {
		// Only 4-byte addresses pass; a 16-byte IPv6 address is rejected like null.
		if (address == null || address.getAddress().length != 4)
			throw new MoException("Not an IPv4 address: " + address);
		return new SnmpIpAddress(address.getAddress());
	}

	static int intValue(SnmpVar v) {
		// A missing or non-integer value gives 0, which toGroup takes as no port and as a false
		// TruthValue.
		return v instanceof SnmpInt ? ((SnmpInt) v).getValue() : 0;
	}

	static String text(SnmpVar v) {
		// The bytes are decoded with the platform's default charset; a non-string value gives "".
		return v instanceof SnmpString ? new String(((SnmpString) v).getValue()) : "";
	}

	// 0.0.0.0 when the value is missing
	static InetAddress address(SnmpVar v) {
		try {
			return InetAddress.getByAddress(v instanceof SnmpIpAddress ? ((SnmpIpAddress) v).getValue() : new byte[4]);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
