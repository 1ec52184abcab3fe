package com.renlara.mo;

/**
 * A port of a chassis card (a row of tsDevPortTable), named by its ifIndex.
 */
public interface TsInterfacePort {

	/**
	 * TsInterfacePortComparator orders ports by it.
	 */
	int getIfIndex();
}
