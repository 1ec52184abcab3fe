package com.renlara.subnet.mo;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;

/**
 * The service records registered with the subnet manager.
 */
public interface ServicesMgr {

	/** Reads the services again. */
	public void refresh() throws MoException;

	/** Empties the cache. */
	public void clear();

	/** The rows of smServiceTable, by column name */
	public SnmpTable getServices();
}
