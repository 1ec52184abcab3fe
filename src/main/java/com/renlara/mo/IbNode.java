package com.renlara.mo;

import java.util.Collection;

/**
 * A node of an InfiniBand subnet: a channel adapter, a switch or a router.
 */
public interface IbNode {

	/** Node types, as smNodeType gives them */
	public static final int TYPE_CA = 1;
	/**
	 * The values getNodeType() returns.
	 */
	public static final int TYPE_SWITCH = 2;
	public static final int TYPE_ROUTER = 3;

	/** The identity of the node in its topology: subnet prefix and node GUID */
	public String getNodeId();

	/**
	 * The GUID alone; getNodeId() adds the subnet prefix.
	 */
	public AddressId getNodeGuid();

	public AddressId getSubnetPrefix();

	/** One of the TYPE_ values */
	public int getNodeType();

	public int getNumPorts();

	public String getDescription();

	/** The port of this number, or null */
	public IbPort getPort(int portNum);

	/** The ports (IbPort) in port number order */
	public Collection getPorts();
}
