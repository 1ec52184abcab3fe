/*
 * Sorts interface ports by ascending ifIndex using one shared comparator instance that holds no
 * state.
 */
package com.renlara.mo;

import java.util.Comparator;

/**
 * Orders TsInterfacePorts by ifIndex.
 */
public class TsInterfacePortComparator implements Comparator {

	private static final TsInterfacePortComparator instance = new TsInterfacePortComparator();

	public static TsInterfacePortComparator getInstance() {
		return instance;
	}

	/**
	 * Casting means any argument that is not a TsInterfacePort throws ClassCastException.
	 */
	public int compare(Object a, Object b) {
		return Integer.compare(((TsInterfacePort) a).getIfIndex(), ((TsInterfacePort) b).getIfIndex());
	}
}
