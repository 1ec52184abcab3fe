/*
 * Sorts chassis cards by ascending slot ID using one shared instance that holds no state.
 */
package com.renlara.mo;

import java.util.Comparator;

/**
 * Orders TsChasCards by slot.
 */
public class TsChasCardComparator implements Comparator {

	private static final TsChasCardComparator instance = new TsChasCardComparator();

	public static TsChasCardComparator getInstance() {
		return instance;
	}

	/**
	 * Casting means any argument that is not a TsChasCard throws ClassCastException.
	 */
	public int compare(Object a, Object b) {
		return Integer.compare(((TsChasCard) a).getSlotId(), ((TsChasCard) b).getSlotId());
	}
}
