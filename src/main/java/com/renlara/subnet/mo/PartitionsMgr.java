package com.renlara.subnet.mo;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.subnet.FabricManager;

import java.util.Collection;

/**
 * The partitions of the fabric's subnets, read from the subnet manager and changed through it.
 * Member types are Partition.FULL_MEMBER and Partition.LIMITED_MEMBER.
 */
public interface PartitionsMgr {

	/** The object to synchronize on while using or changing the partitions */
	public Object getLockObj();

	/** The known partitions (Partition) */
	public Collection getPartitions();

	/**
	 * The implementation sends nothing for a partition that is not in its cache.
	 */
	public void removePartition(Partition partition) throws MoException;

	public void addPartition(AddressId subnetPrefix, AddressId pKey) throws MoException;

	/**
	 * A type other than FULL_MEMBER is sent as LIMITED_MEMBER.
	 */
	public void addMember(Partition partition, AddressId guid, int port, int type) throws MoException;

	public void editMember(Partition partition, AddressId guid, int port, int type) throws MoException;

	public void addOtherPartitionMember(Partition partition, AddressId guid, int port, int type) throws MoException;

	public void removeMember(Partition partition, AddressId guid, int port) throws MoException;

	/** The ports that may be made members: the members of the default partition (7fff or ffff) */
	public Collection getPossibleMembers();

	public FabricManager getSubnetManager();

	/** Reads the partitions again, reporting those that changed. */
	public void refresh() throws MoException;

	/** Reads the partitions again, reporting all of them. */
	public void refreshAll() throws MoException;

	/** Empties the cache, reporting the partitions as removed. */
	public void clear();

	/**
	 * Listeners run on the thread that refreshes or changes the partitions, usually while the lock
	 * is held.
	 */
	public void addPartitionEventListener(PartitionEventListener listener);

	public void removePartitionEventListener(PartitionEventListener listener);
}
