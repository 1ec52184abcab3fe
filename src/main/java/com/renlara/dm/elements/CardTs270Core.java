/*
 * Describes an IB fabric core card that shows two LEDs: a card LED and a core LED. Both are drawn
 * at fixed spots and bound to the card's own index.
 */
package com.renlara.dm.elements;

import javax.swing.JPopupMenu;

public class CardTs270Core extends Card {
	public String getBitmap() {
		return "em_270_corecard.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == Card_Led.class) {
			return _PosLed;
		} else if (element == Core_Led.class) {
			return _PosCoreLed;
		}
		// Classes other than the two LED types get no position, and getChildIndex gives them null
		// as well.
		return null;
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
				// Both LEDs report against the card index rather than a port index.
				int [] ledStatusIndex =  { getIndex()[0] };
				return ledStatusIndex;
		}
		if (element == Core_Led.class) {
				int [] ledStatusIndex =  { getIndex()[0] };
				return ledStatusIndex;
		}
		return null;
	}
	public String toString() {
		return "IB Fabric Core Card " + getIndex()[0];
	}
	public String getEditDialog() {
		return "editCardInfiniband";
	}
	static final Class[] _Children = {
		Card_Led.class,
		Core_Led.class};
	static final int[][] _PosLed = {{7, 24}};
	static final int[][] _PosCoreLed = {{164, 24}};
	static JPopupMenu _Menu;
}
