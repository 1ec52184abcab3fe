package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;

import java.util.Collection;
import java.util.TreeMap;

/**
 * A node read from the smNodeTable. Nodes are equal when they are of the same class and have the
 * same id, so a topology rebuilt with the same nodes compares equal to the previous one.
 */
public class IbNodeImpl implements IbNode {

	private AddressId subnetPrefix;
	private AddressId nodeGuid;
	private int nodeType;
	private int numPorts;
	private String description;
	private String nodeId;
	/** Integer port number -> IbPort, in port order */
	protected TreeMap ports = new TreeMap();

	/**
	 * @param vendor not kept: the SM tables read give no vendor
	 */
	public IbNodeImpl(AddressId subnetPrefix, AddressId nodeGuid, int nodeType, int numPorts, String vendor,
		String description) {
		this.subnetPrefix = subnetPrefix;
		this.nodeGuid = nodeGuid;
		this.nodeType = nodeType;
		this.numPorts = numPorts;
		this.description = description;
		nodeId = generateId(subnetPrefix, nodeGuid);
	}

	/** The id of a node: its subnet prefix and GUID, as "prefix/guid" */
	public static String generateId(AddressId subnetPrefix, AddressId nodeGuid) {
		// Built from the string forms of both AddressIds. The port ids and link ids built from
		// this id change whenever it does.
		return subnetPrefix + "/" + nodeGuid;
	}

	public String getNodeId() {
		return nodeId;
	}

	public AddressId getNodeGuid() {
		return nodeGuid;
	}

	public AddressId getSubnetPrefix() {
		return subnetPrefix;
	}

	public int getNodeType() {
		return nodeType;
	}

	public int getNumPorts() {
		return numPorts;
	}

	public String getDescription() {
		return description;
	}

	public IbPort getPort(int portNum) {
		// Returns null for a port number never added.
		return (IbPort) ports.get(new Integer(portNum));
	}

	public Collection getPorts() {
		return ports.values();
	}

	/** Adds the port, replacing one of the same number */
	public void addPort(IbPortImpl port) {
		ports.put(new Integer(port.getPortNum()), port);
	}

	public boolean equals(Object o) {
		// The class must match exactly, so an IbNodeImpl and an IbSwitchNodeImpl with the same id
		// are never equal.
		return o != null && o.getClass() == getClass() && nodeId.equals(((IbNodeImpl) o).nodeId);
	}

	public int hashCode() {
		return nodeId.hashCode();
	}

	public String toString() {
		// An empty or null description falls back to the GUID text.
		return description == null || description.length() == 0 ? nodeGuid.toString() : description;
	}
}
