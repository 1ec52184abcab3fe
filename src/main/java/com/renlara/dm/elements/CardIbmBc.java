/*
 * Describes an IB switch card for the chassis view: its image, four IB copper ports and one LED,
 * where each child is drawn on the card image, and which index each child is bound to.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

import javax.swing.JPopupMenu;

public class CardIbmBc extends Card {
	public String getBitmap() {
		return "ibmBcCard.gif";
	}
	public Class[] getChildren() {
		return CHILDREN_CLASSES;
	}
	/**
	 * Any class other than PortIb4xCopper, in practice Card_Led, gets the single LED position.
	 */
	public int[][] getChildPos(Class element) {
		if (element == PortIb4xCopper.class) {
			return PORT_POSITIONS;
		} else {
			return LED_POSITION;
		}
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
			return new int [] { getIndex()[0] };
		} else {
			// Port positions are offset by 14 before the name lookup, so port idx 0 is looked up
			// as position 15 and idx 3 as 18 on this card.
			return new int [] {
				Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1 + 14)
			};
		}
	}
	public String toString() {
		return "IB Switch Card ";
	}
	public String getEditDialog() {
		return "editCardIbmBc";
	}
	static final Class[] CHILDREN_CLASSES = {
		PortIb4xCopper.class,
		Card_Led.class
	};
	static final int[][] PORT_POSITIONS = {{26, 23}, {68, 23}, {111, 23}, {154, 23}};
	static final int[][] LED_POSITION = {{8, 43}};
	static JPopupMenu _Menu;
}
