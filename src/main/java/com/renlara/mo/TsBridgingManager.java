package com.renlara.mo;

import java.net.InetAddress;
import java.util.Collection;

/**
 * The bridge groups of a chassis and the ports they can use.
 */
public interface TsBridgingManager {

	/** Reads the groups and ports from the chassis again. */
	public void refresh() throws MoException;

	/** The groups as last read, in ID order (TsBridgeGroup). */
	public Collection getBridgeGroups();

	/** The lowest group ID (1..384) no group has, 0 when all are taken. */
	public int getNextGroupId();

	/** A new group that is not on the chassis until added. */
	public TsBridgeGroup createBridgeGroup(int id, String name, SubnetPrefix prefix, InetAddress ethernetNextHop,
		InetAddress ibNextHop, boolean broadcastForwarding, int loopProtectionMethod, boolean ipMulticast,
		int redundancyGroupId, int adminPriority);

	/**
	* The Ethernet ports (TsBridgeEnd) a port of group may use: those no group other than group
	* uses (with null, those no group uses).
	*/
	public Collection getAvailableEnetBridgeEnds(TsBridgeGroup group);

	/** The InfiniBand ports (TsBridgeEnd) a port of group may use, as getAvailableEnetBridgeEnds. */
	public Collection getAvailableIbBridgeEnds(TsBridgeGroup group);

	/**
	 * Writes a group built by createBridgeGroup, with the ports set on it, to the chassis.
	 */
	public void addBridgeGroup(TsBridgeGroup group) throws MoException;

	/**
	 * Writes the changes held in the group object, which stay local until this call.
	 */
	public void updateBridgeGroup(TsBridgeGroup group) throws MoException;

	/**
	 * A group taken off the chassis is still listed by getBridgeGroups until the next refresh.
	 */
	public void removeBridgeGroup(TsBridgeGroup group) throws MoException;
}
