/*
 * Describes an ID module card that shows one status LED, drawn at a fixed spot and bound to the
 * card's own index.
 */
package com.renlara.dm.elements;

import javax.swing.JPopupMenu;

public class CardIdModule extends Card {
	public String getBitmap() {
		return "em_card_idModule.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == Card_Led.class) {
			return LED_POSITION;
		}
		// Only Card_Led has a position, so any other class gets null here and in getChildIndex.
		return null;
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
			return new int [] { getIndex()[0] };
		}
		return null;
	}
	public String getEditDialog() {
		return "editCardTs270Rear";
	}
	public String toString() {
		return "Id Module Card " + getIndex()[0];
	}
	static final Class[] _Children = {
		Card_Led.class
	};
	static final int[][] LED_POSITION = {{11, 24}};
	static JPopupMenu _Menu;
}
