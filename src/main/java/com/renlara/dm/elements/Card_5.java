/*
 * Describes an eight-port Ethernet card with one status LED. Ports are placed in a single row and
 * bound to interface indexes by their position, the LED to the card index, and it names both an
 * edit and a graph dialog.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

import javax.swing.JPopupMenu;

public class Card_5 extends Card {	
	public String getBitmap() {
		return "card_enet.gif";
	}
	public String getEditDialog() {
		return "editCardEthernet";
	}
	public String getGraphDialog() {
		return "graphCardEthernet";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == PortEthernet.class) {
				return _Pos;
		} else {
			// Any class other than PortEthernet, in practice Card_Led, gets the LED position.
			return _PosLed;
		}
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == PortEthernet.class) {
				// Port idx 0 maps to position 1 and idx 7 to position 8.
				return new int [] {
					Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1)
				};
		} else {
				int [] indeces =  { getIndex()[0] };
				return indeces;
		}
	}
	public String toString() {
		return "Ethernet Card " + getIndex()[0];
	}
	static final Class[] _Children = {
		Card_Led.class,
		PortEthernet.class
	};
	static final int[][] _PosLed = {{20, 20}};
	/**
	 * Eight ports in one row at y 15, spaced 32 px apart starting at x 17.
	 */
	static final int[][] _Pos = {{17, 15}, {49, 15}, {81, 15}, {113, 15}, {145, 15}, {177, 15}, {209, 15}, {241, 15}};
	static JPopupMenu _Menu;
}
