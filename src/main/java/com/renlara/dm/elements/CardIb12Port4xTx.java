package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

/**
 * A 12-port InfiniBand 4X line card in the rear of the TS-270 (card type 14), lying across the
 * chassis: its LED, then the ports in one row; port n is at ifIndex slot.n.
 */
public class CardIb12Port4xTx extends Card {

	static final Class[] CHILDREN = { Card_Led.class, PortIb4xCopper.class };
	static final int[][] LED_POSITION = { { 8, 12 } };
	/**
	 * Twelve ports, 46 pixels apart from x 40; list order is the child idx.
	 */
	static final int[][] PORT_POSITIONS = {
		{ 40, 5 }, { 86, 5 }, { 132, 5 }, { 178, 5 }, { 224, 5 }, { 270, 5 },
		{ 316, 5 }, { 362, 5 }, { 408, 5 }, { 454, 5 }, { 500, 5 }, { 546, 5 } };

	public String getBitmap() {
		return "cardIb12Port4xTx.gif";
	}

	public Class[] getChildren() {
		return CHILDREN;
	}

	public int[][] getChildPos(Class element) {
		return element == PortIb4xCopper.class ? PORT_POSITIONS : LED_POSITION;
	}

	/** The LED has the card's index, port idx the ifIndex of port idx + 1 */
	public int[] getChildIndex(Class element, int idx) {
		// Port names count from 1, so child 0 is port 1 and child 11 is port 12; discovery maps
		// each name to its ifIndex.
		if (element == PortIb4xCopper.class)
			return new int[] { Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1) };
		return new int[] { getIndex()[0] };
	}

	public String getEditDialog() {
		return "editCardTs270Rear";
	}

	public String toString() {
		return "InfiniBand 12-Port Card " + getIndex()[0];
	}
}
