package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.TsInterfacePort;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;

/**
 * A row of tsDevPortTable read over the XML interface: a port, named by its ifIndex. A refresh
 * reads a new instance and update() merges it into the cached one.
 */
public class XmlInterfacePort implements TsInterfacePort {

	private int ifIndex;
	private int type;
	private String name;
	private long operSpeed;
	private AddressId wwnn;
	private AddressId wwpn;

	public XmlInterfacePort(int ifIndex, int type, String name, long operSpeed, AddressId wwnn, AddressId wwpn) {
		this.ifIndex = ifIndex;
		this.type = type;
		this.name = name;
		this.operSpeed = operSpeed;
		this.wwnn = wwnn;
		this.wwpn = wwpn;
	}

	public int getIfIndex() {
		return ifIndex;
	}

	/** Takes the values of a newer read of the same port; true when any differed. */
	boolean update(XmlInterfacePort other) {
		// This port's name, wwnn and wwpn must be non-null, or the comparison throws
		// NullPointerException. ifIndex is not compared because it names the port.
		boolean changed = type != other.type || !name.equals(other.name) || operSpeed != other.operSpeed
			|| !wwnn.equals(other.wwnn) || !wwpn.equals(other.wwpn);
		// Copied even when nothing differed, so the cached instance always holds the latest read.
		type = other.type;
		name = other.name;
		operSpeed = other.operSpeed;
		wwnn = other.wwnn;
		wwpn = other.wwpn;
		return changed;
	}

	/** The ifIndex, type and name, e.g. "port 129: fc2GFx FC 2/1" */
	public String toString() {
		// The label comes from the loaded MIB data, so tsDevPortType must be in it.
		return "port " + ifIndex + ": " + MibEnum.getLabel(MibNode.get("tsDevPortType").getEnums(), type) + " " + name;
	}
}
