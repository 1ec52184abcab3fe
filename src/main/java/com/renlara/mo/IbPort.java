package com.renlara.mo;

/**
 * A port of an InfiniBand node.
 */
public interface IbPort {

	/** The identity of the port: its node's id and its number */
	public String getPortId();

	/**
	 * Unique only within its node; getPortId() adds the node id.
	 */
	public int getPortNum();

	/** smPortState: down(1), init(2), armed(3), active(4) */
	public int getLinkState();

	/** smPortLinkWidthActive: width1x(1), width4x(2), width8x(4), width12x(8) */
	public int getLinkWidth();

	public IbNode getParentNode();

	/** The port at the other end of its link, or null */
	public IbPort getRemotePort();
}
