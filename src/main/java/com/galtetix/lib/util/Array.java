package com.galtetix.lib.util;

import java.util.Vector;

/**
* A growable list of objects, used for variable bindings and element lists.
*/
public class Array extends Vector {

	public Array() {
		super();
	}

	/**
	 * The capacity is passed straight to Vector, and a negative value throws
	 * IllegalArgumentException.
	 */
	public Array(int initialCapacity) {
		super(initialCapacity);
	}
}
