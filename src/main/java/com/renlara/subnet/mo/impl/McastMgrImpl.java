/*
 * Caches the multicast group and member tables of the subnet manager, filled when the object is
 * built. A single bulk walk fills both tables. refreshAll replaces both fields, and clear swaps in
 * empty tables. The getters hand out whatever table was last stored. Every method locks the
 * instance, so a getter never sees a refresh half done.
 */
package com.renlara.subnet.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.subnet.mo.McastMgr;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.HashMap;

/**
 * Caches smMcastGroupTable and smMcastMemberTable of the subnet manager.
 */
public class McastMgrImpl implements McastMgr {

	private SnmpSession session;
	private SnmpTable groups = new SnmpTable();
	private SnmpTable members = new SnmpTable();

	/** Fills the cache at once; a failure is only printed and leaves it empty. */
	public McastMgrImpl(SnmpSession session) {
		this.session = session;
		try {
			refreshAll();
		} catch (MoException e) {
			System.out.println("Error refreshing multicast groups: " + e.getMessage());
		}
	}

	public synchronized void refreshAll() throws MoException {
		// One walk covers both tables: it starts at the group table's first column and stops just
		// past the member table. 13 is passed as the column count.
		HashMap tables = SubnetUtil.readTables("smMcastGroupSubnetPrefix",
			SubnetUtil.endOfTable("smMcastMemberSubnetPrefix"), 13, session);
		// A table that came back without rows is replaced by an empty SnmpTable, so neither getter
		// ever returns null.
		groups = SubnetUtil.getTable(tables, "smMcastGroupSubnetPrefix");
		members = SubnetUtil.getTable(tables, "smMcastMemberSubnetPrefix");
	}

	public synchronized void clear() {
		groups = new SnmpTable();
		members = new SnmpTable();
	}

	public synchronized SnmpTable getGroups() {
		return groups;
	}

	public synchronized SnmpTable getMembers() {
		return members;
	}
}
