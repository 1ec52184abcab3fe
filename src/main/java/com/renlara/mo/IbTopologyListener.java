package com.renlara.mo;

import java.util.EventListener;

/**
 * Told when a topology, or the set of topologies, has been refreshed with changes.
 */
public interface IbTopologyListener extends EventListener {

	/**
	 * Carries no details; read the topology again to see what changed.
	 */
	public void topologyChanged();
}
