package com.galtetix.lib.util;

/**
* What Sort needs of a list: element access, a swap and the order of two elements.
*/
public interface SortIf {
	Object elementAt(int index);

	/**
	 * Sort calls this only with two different indices inside the range being sorted.
	 */
	void swap(int i, int j);

	/** true when first sorts before second */
	boolean lt(Object first, Object second);
}
