package com.renlara.subnet.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.subnet.mo.ServicesMgr;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.HashMap;

/**
 * Caches smServiceTable of the subnet manager.
 */
public class ServicesMgrImpl implements ServicesMgr {

	private SnmpSession session;
	private SnmpTable services = new SnmpTable();

	/** Fills the cache at once; a failure is only printed and leaves it empty. */
	public ServicesMgrImpl(SnmpSession session) {
		this.session = session;
		try {
			refresh();
		} catch (MoException e) {
			System.out.println("Error refreshing services: " + e.getMessage());
		}
	}

	public synchronized void refresh() throws MoException {
		// The walk stops just past smServiceTable and asks for 8 columns per request.
		HashMap tables = SubnetUtil.readTables("smServiceSubnetPrefix", SubnetUtil.endOfTable("smServiceSubnetPrefix"),
			8, session);
		// This is reached only when the read succeeded; on a MoException the previous table stays.
		services = SubnetUtil.getTable(tables, "smServiceSubnetPrefix");
	}

	public synchronized void clear() {
		services = new SnmpTable();
	}

	public synchronized SnmpTable getServices() {
		return services;
	}
}
