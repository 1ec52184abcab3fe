package com.renlara.mo;

import java.net.InetAddress;

/**
 * A bridge group: an Ethernet port and an InfiniBand port of the chassis bridged into one IP
 * subnet, with the next hops on either side, forwarding options and its redundancy group. Changes
 * stay in the object until a TsBridgingManager adds or updates the group.
 */
public class TsBridgeGroup {

	private int id;
	private String name;
	private SubnetPrefix subnetPrefix;
	private InetAddress ethernetNextHop;
	private InetAddress ibNextHop;
	private boolean broadcastForwarding;
	private int loopProtectionMethod; // 1 none, 2 one
	private boolean ipMulticast;
	private EnRdncyMemberBinding redundancyBinding;
	private TsBridgePort ethernetPort;
	private TsBridgePort ibPort;

	/**
	 * Both ports start null; attach them with setEthernetPort and setIbPort after construction.
	 * The ID has no setter and stays as given.
	 */
	public TsBridgeGroup(int id, String name, SubnetPrefix subnetPrefix, InetAddress ethernetNextHop,
		InetAddress ibNextHop, boolean broadcastForwarding, int loopProtectionMethod, boolean ipMulticast,
		EnRdncyMemberBinding redundancyBinding) {
		this.id = id;
		this.name = name;
		this.subnetPrefix = subnetPrefix;
		this.ethernetNextHop = ethernetNextHop;
		this.ibNextHop = ibNextHop;
		this.broadcastForwarding = broadcastForwarding;
		this.loopProtectionMethod = loopProtectionMethod;
		this.ipMulticast = ipMulticast;
		this.redundancyBinding = redundancyBinding;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * No setter: the subnet stays as given to the constructor.
	 */
	public SubnetPrefix getSubnetPrefix() {
		return subnetPrefix;
	}

	public InetAddress getEthernetNextHop() {
		return ethernetNextHop;
	}

	public void setEthernetNextHop(InetAddress address) {
		ethernetNextHop = address;
	}

	public InetAddress getIbNextHop() {
		return ibNextHop;
	}

	public void setIbNextHop(InetAddress address) {
		ibNextHop = address;
	}

	public boolean isBroadcastForwardingEnabled() {
		return broadcastForwarding;
	}

	public void setBroadcastForwardingEnabled(boolean enabled) {
		broadcastForwarding = enabled;
	}

	public boolean isIpMulticastEnabled() {
		return ipMulticast;
	}

	public void setIpMulticastEnabled(boolean enabled) {
		ipMulticast = enabled;
	}

	/** 1 none, 2 one */
	public int getLoopProtectionMethod() {
		return loopProtectionMethod;
	}

	/**
	 * The value is stored unchecked; only 1 and 2 have a stated meaning.
	 */
	public void setLoopProtectionMethod(int method) {
		loopProtectionMethod = method;
	}

	public EnRdncyMemberBinding getRedundancyBinding() {
		return redundancyBinding;
	}

	/** null when the group has no Ethernet port */
	public TsBridgePort getEthernetPort() {
		return ethernetPort;
	}

	public void setEthernetPort(TsBridgePort port) {
		ethernetPort = port;
	}

	/**
	 * Same effect as setEthernetPort(null); getEthernetPort then reports no Ethernet port.
	 */
	public void clearEthernetPort() {
		ethernetPort = null;
	}

	/** null when the group has no InfiniBand port */
	public TsBridgePort getIbPort() {
		return ibPort;
	}

	public void setIbPort(TsBridgePort port) {
		ibPort = port;
	}

	public void clearIbPort() {
		ibPort = null;
	}

	/** A port on an Ethernet end with a VLAN tag (-1 untagged); set it with setEthernetPort. */
	public TsBridgePort createEthernetPort(TsBridgeEnd end, int vlanTag) {
		// A null P_Key is what makes TsBridgePort.toString print this port as Ethernet.
		return new TsBridgePort(end.getPortId(), vlanTag, null);
	}

	/** A port on an InfiniBand end with a 2-byte P_Key; set it with setIbPort. */
	public TsBridgePort createIbPort(TsBridgeEnd end, byte[] pkey) {
		// The VLAN tag is -1 on an InfiniBand port; the pkey array is kept as passed, not copied.
		return new TsBridgePort(end.getPortId(), -1, pkey);
	}
}
