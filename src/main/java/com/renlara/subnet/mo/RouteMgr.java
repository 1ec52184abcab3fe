package com.renlara.subnet.mo;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;

/**
 * The routes between LIDs that the subnet manager has set up.
 */
public interface RouteMgr {

	/** Reads the routes again. */
	public void refresh() throws MoException;

	/** Empties the cache. */
	public void clear();

	/** The rows of smRouteSwitchTable, by column name */
	public SnmpTable getSwitchRoutes();

	/** The rows of smRouteSwitchElemTable, by column name */
	public SnmpTable getSwitchElemRoutes();
}
