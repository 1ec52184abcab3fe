/*
 * Describes an IB fabric card that shows only a status LED, placed at a fixed spot and bound to
 * the card's index.
 */
package com.renlara.dm.elements;

import javax.swing.JPopupMenu;

public class CardTs270Fabric extends Card {
	public String getBitmap() {
		return "em_270_frontcard.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == Card_Led.class) {
			return _PosLed;
		}
		// There is no position for any child other than the LED.
		return null;
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
				int [] ledStatusIndex =  { getIndex()[0] };
				return ledStatusIndex;
		}
		return null;
	}
	public String toString() {
		return "IB Fabric Card " + getIndex()[0];
	}
	public String getEditDialog() {
		return "editCardInfiniband";
	}
	static final Class[] _Children = {
		Card_Led.class
	};
	static final int[][] _PosLed = {{7, 24}};
	static JPopupMenu _Menu;
}
