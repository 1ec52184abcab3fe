package com.renlara.subnet.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.subnet.mo.Partition;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A partition as read from smNetPartitionTable. A row holds one slice of the member vector; a
 * partition of several slices is read as one PartitionImpl per row and joined with
 * addMembersToPartition.
 * <P>
 * A member vector element is a node GUID (8 octets), a port number (1 octet) and a member type (1
 * octet: 1 full, 2 limited); vecSize counts the elements.
 */
public class PartitionImpl implements Partition {

	static final int GUID_SIZE = 8;

	private AddressId subnetPrefix;
	private AddressId pKey;
	private long lastChange;
	private ArrayList members = new ArrayList();

	public PartitionImpl(AddressId subnetPrefix, AddressId pKey, int vecIdx, byte[] vec, int vecSize, int elemSize,
			long lastChange) {
		this.subnetPrefix = subnetPrefix;
		this.pKey = pKey;
		this.lastChange = lastChange;
		// Elements too short for a GUID, a port and a type leave the partition with no members,
		// and vec is never read.
		if (elemSize < GUID_SIZE + 2)
			return;
		// Only whole elements are read. With vecSize 5, elemSize 10 and a 42-octet vec, n = min(5,
		// 4) = 4.
		int n = Math.min(vecSize, vec.length / elemSize);
		for (int i = 0; i < n; i++) {
			int at = i * elemSize;
			byte[] guid = new byte[GUID_SIZE];
			System.arraycopy(vec, at, guid, 0, GUID_SIZE);
			// Port and type are read unsigned, so an octet 0xff gives 255, not -1.
			members.add(new Member(new AddressId(guid), vec[at + GUID_SIZE] & 0xff, vec[at + GUID_SIZE + 1] & 0xff));
		}
	}

	public AddressId getSubnetPrefix() {
		return subnetPrefix;
	}

	public AddressId getPKey() {
		return pKey;
	}

	public Collection getMembers() {
		return members;
	}

	/** Adds the members of another slice of this partition. */
	public void addMembersToPartition(PartitionImpl slice) {
		// Slices are appended in row order. A member repeated across slices is kept twice.
		members.addAll(slice.members);
	}

	public void clearMembers() {
		members = new ArrayList();
	}

	/** -1 makes the next updateValues report a change */
	public void setLastChange(long lastChange) {
		this.lastChange = lastChange;
	}

	/**
	 * Takes over the members of a newer reading of the partition's first slice.
	 *
	 * @return true if the partition's last change time differs
	 */
	public boolean updateValues(PartitionImpl p) {
		boolean changed = lastChange != p.lastChange;
		lastChange = p.lastChange;
		// This is a copy, so this object and the newer reading never share one member list.
		members = new ArrayList(p.members);
		return changed;
	}
}
