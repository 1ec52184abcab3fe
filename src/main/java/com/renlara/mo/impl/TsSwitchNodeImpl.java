package com.renlara.mo.impl;

import com.renlara.dm.DmId;
import com.renlara.mo.AddressId;
import com.renlara.mo.IbLink;
import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;
import com.renlara.mo.IgrSwitchNode;
import com.renlara.mo.Ts90SwitchNode;
import com.renlara.mo.TsSwitchNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Hashtable;

/**
 * A managed switch chassis in a topology, standing for the switch node of the chassis GUID. Its
 * external ports are numbered by the ifIndex of the chassis port (card * 64 + port); the switch
 * chips behind those ports, and the nodes and links inside the chassis, are its internal topology.
 */
public class TsSwitchNodeImpl extends IbSwitchNodeImpl implements TsSwitchNode {

	private InetAddress deviceAddress;
	private String deviceName;
	/** "switch GUID/port" -> Integer ifIndex of the chassis port */
	private Hashtable externalPorts;
	/** GUIDs (AddressId) of the switch chips holding chassis ports */
	private Hashtable switchGuids;
	private Hashtable internalNodes = new Hashtable(); // node id -> IbNode
	private Hashtable internalPorts = new Hashtable(); // port id -> IbPort
	private Hashtable internalLinks = new Hashtable(); // link id -> IbLink

	protected TsSwitchNodeImpl(IbNode node, InetAddress deviceAddress, Hashtable externalPorts, Hashtable switchGuids) {
		// The chassis takes the subnet prefix, GUID, port count and description of its switch
		// node, so it is found under that node's GUID.
		super(node.getSubnetPrefix(), node.getNodeGuid(), node.getNumPorts(), null, node.getDescription());
		this.deviceAddress = deviceAddress;
		// The name starts as the address in text form. setDeviceName may replace it, and toString
		// returns it.
		this.deviceName = deviceAddress.getHostAddress();
		this.externalPorts = externalPorts;
		this.switchGuids = switchGuids;
	}

	/**
	 * The chassis node for the chassis described by cInfo, standing for node (its switch):
	 * an IgrSwitchNode or Ts90SwitchNode for those models.
	 * @exception SnmpException a row of the chassis's port map has values of the wrong type
	 */
	public static TsSwitchNodeImpl getInstance(ChassisNodeInfo cInfo, IbNode node) throws SnmpException {
		Hashtable ports = new Hashtable();
		Hashtable guids = new Hashtable();
		SnmpVar[][] map = cInfo.getPortMap();
		for (int i = 0; i < map.length; i++) {
			// Each row is (ifIndex, switch GUID, switch port). One row of other types fails the
			// whole chassis rather than being skipped.
			if (!(map[i][0] instanceof SnmpInt) || !(map[i][1] instanceof SnmpString)
				|| !(map[i][2] instanceof SnmpInt))
				throw new SnmpException("Invalid tsIbIfIndexToDevPortMap row from "
					+ cInfo.getChassAddr().getHostAddress());
			AddressId guid = new AddressId(((SnmpString) map[i][1]).getValue());
			int port = ((SnmpInt) map[i][2]).getValue();
			// The key is the GUID's string form, "/" and the switch port; getExternalPortNum
			// builds the same key. The value is the chassis ifIndex, e.g. card 2, port 5 gives 2 *
			// 64 + 5 = 133. A repeated GUID/port keeps the last row.
			ports.put(guid + "/" + port, new Integer(((SnmpInt) map[i][0]).getValue()));
			// Keyed by itself only for membership tests in isInternalSwitchNode; a GUID on several
			// rows is held once.
			guids.put(guid, guid);
		}

		// The first prefix that matches decides the class. A sysObjectID matching neither gives
		// the plain chassis class.
		int[] sysOid = cInfo.getSysObjectId();
		if (SnmpOID.startsWith(DmId.SYS_OID_IGR, sysOid))
			return new Igr(node, cInfo.getChassAddr(), ports, guids);
		if (SnmpOID.startsWith(DmId.SYS_OID_SC_90, sysOid))
			return new Ts90(node, cInfo.getChassAddr(), ports, guids);
		return new TsSwitchNodeImpl(node, cInfo.getChassAddr(), ports, guids);
	}

	public InetAddress getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Collection getInternalNodes() {
		return internalNodes.values();
	}

	/** Forgets the internal topology and the external ports */
	public void clearInternalTopology() {
		internalNodes.clear();
		internalPorts.clear();
		internalLinks.clear();
		ports.clear();
	}

	/** true when the node of this GUID is a switch chip of the chassis */
	public boolean isInternalSwitchNode(AddressId guid) {
		// The chassis's own GUID counts as internal even when no port-map row names it; a null
		// GUID never does.
		return guid != null && (guid.equals(getNodeGuid()) || switchGuids.containsKey(guid));
	}

	public void addInternalNode(IbNode node) {
		internalNodes.put(node.getNodeId(), node);
	}

	public void addInternalPort(IbPort port) {
		internalPorts.put(port.getPortId(), port);
	}

	public void addInternalLink(IbLink link) {
		internalLinks.put(link.getLinkId(), link);
	}

	/** The chassis port (its ifIndex) of a port of a switch chip; -1 when it is internal */
	public int getExternalPortNum(IbPort port) {
		// The same key form as getInstance: the parent node's GUID, "/" and the port number.
		Integer ifIndex = (Integer) externalPorts.get(port.getParentNode().getNodeGuid() + "/" + port.getPortNum());
		return ifIndex == null ? -1 : ifIndex.intValue();
	}

	public String toString() {
		return deviceName;
	}

	static class Igr extends TsSwitchNodeImpl implements IgrSwitchNode {
		Igr(IbNode node, InetAddress deviceAddress, Hashtable externalPorts, Hashtable switchGuids) {
			super(node, deviceAddress, externalPorts, switchGuids);
		}
	}

	static class Ts90 extends TsSwitchNodeImpl implements Ts90SwitchNode {
		Ts90(IbNode node, InetAddress deviceAddress, Hashtable externalPorts, Hashtable switchGuids) {
			super(node, deviceAddress, externalPorts, switchGuids);
		}
	}
}
