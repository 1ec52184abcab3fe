package com.renlara.mo;

import java.util.Collection;

/**
 * The topology of an InfiniBand subnet, as its master subnet manager sees it, with each managed
 * switch chassis shown as one TsSwitchNode.
 */
public interface IbTopology {

	/** Synchronize on it to read the topology while it is refreshed */
	public Object getLockObj();

	/** The nodes (IbNode) */
	public Collection getAllNodes();

	/** The ports (IbPort) of the nodes */
	public Collection getAllPorts();

	/** The links (IbLink) between the nodes */
	public Collection getAllLinks();

	/** The node of this GUID, or null */
	public IbNode getNode(AddressId nodeGuid);

	/** The chassis whose subnet manager is master, or null */
	public IbNode getMasterSmNode();

	/**
	 * Listeners are called only after a refresh that found changes.
	 */
	public void addTopologyListener(IbTopologyListener listener);

	public void removeTopologyListener(IbTopologyListener listener);
}
