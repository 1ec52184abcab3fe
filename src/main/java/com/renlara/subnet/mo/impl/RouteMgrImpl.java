/*
 * Caches the subnet manager's switch route and switch element route tables, read when the object
 * is built and again on each refresh. A single bulk walk fills both fields. clear swaps in empty
 * tables, and the synchronized getters return what was last stored.
 */
package com.renlara.subnet.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.subnet.mo.RouteMgr;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.HashMap;

/**
 * Caches smRouteSwitchTable and smRouteSwitchElemTable of the subnet manager.
 */
public class RouteMgrImpl implements RouteMgr {

	private SnmpSession session;
	private SnmpTable switchRoutes = new SnmpTable();
	private SnmpTable switchElemRoutes = new SnmpTable();

	/** Fills the cache at once; a failure is only printed and leaves it empty. */
	public RouteMgrImpl(SnmpSession session) {
		this.session = session;
		try {
			refresh();
		} catch (MoException e) {
			System.out.println("Error refreshing routes: " + e.getMessage());
		}
	}

	public synchronized void refresh() throws MoException {
		// The walk starts at the first column of the switch route table and ends just past the
		// element table, so one round of requests fills both. 8 is passed as the column count.
		HashMap tables = SubnetUtil.readTables("smRouteSwitchSubnetPrefix",
			SubnetUtil.endOfTable("smRouteSwitchElemSubnetPrefix"), 8, session);
		// getTable turns a table with no rows into an empty one, so neither getter returns null.
		switchRoutes = SubnetUtil.getTable(tables, "smRouteSwitchSubnetPrefix");
		switchElemRoutes = SubnetUtil.getTable(tables, "smRouteSwitchElemSubnetPrefix");
	}

	public synchronized void clear() {
		switchRoutes = new SnmpTable();
		switchElemRoutes = new SnmpTable();
	}

	public synchronized SnmpTable getSwitchRoutes() {
		return switchRoutes;
	}

	public synchronized SnmpTable getSwitchElemRoutes() {
		return switchElemRoutes;
	}
}
