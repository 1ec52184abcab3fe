package com.galtetix.lib.util;

/**
* Sorts a SortIf in place.
*/
public class Sort {

	/** Sorts the elements lo to hi, both included. */
	public static void quickSort(SortIf list, int lo, int hi) {
		if (lo >= hi)
			return;
		// lt must be a strict order. With lt(x, x) false, both scans stop at the pivot and stay
		// inside lo..hi.
		Object pivot = list.elementAt((lo + hi) / 2);
		int i = lo, j = hi;
		while (i <= j) {
			while (list.lt(list.elementAt(i), pivot))
				i++;
			while (list.lt(pivot, list.elementAt(j)))
				j--;
			if (i <= j) {
				if (i != j)
					list.swap(i, j);
				i++;
				j--;
			}
		}
		quickSort(list, lo, j);
		quickSort(list, i, hi);
	}
}
