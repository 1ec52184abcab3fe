package com.renlara.mo;

import com.galtetix.dm.DeviceConnectData;

import java.net.InetAddress;
import java.util.Collection;

/**
 * The InfiniBand topologies of a set of switch chassis: one for each chassis that is the master
 * subnet manager of its subnet.
 */
public interface TsIbTopologyManager {

	/** Synchronize on it while reading the topologies */
	public Object getLockObj();

	/** The topologies (IbTopology) of the last refresh */
	public Collection getAllTopologies();

	/** The topology holding the node of this GUID, or null */
	public IbTopology getTopology(AddressId guid);

	/** The topology of the chassis at this address, or null */
	public IbTopology getTopology(InetAddress chassAddr);

	/**
	 * Either overload sets the chassis that refreshTopology reads from.
	 */
	public void setTsDevices(DeviceConnectData[] devices);

	public void setTsDevices(ChassisMgmtConfig[] devices);

	/** Reads the topologies again from the devices and tells the listeners */
	public void refreshTopology() throws MissingMasterSmException, MoException;

	public void addTopologyListener(IbTopologyListener listener);

	public void removeTopologyListener(IbTopologyListener listener);
}
