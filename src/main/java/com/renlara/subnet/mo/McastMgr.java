package com.renlara.subnet.mo;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;

/**
 * The multicast groups of the fabric's subnets and their members, as the subnet manager lists them.
 */
public interface McastMgr {

	/** Reads the groups and their members again. */
	public void refreshAll() throws MoException;

	/** Empties the cache. */
	public void clear();

	/** The rows of smMcastGroupTable, by column name */
	public SnmpTable getGroups();

	/** The rows of smMcastMemberTable, by column name */
	public SnmpTable getMembers();
}
