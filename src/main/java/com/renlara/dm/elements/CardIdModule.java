package com.renlara.dm.elements;

import javax.swing.JPopupMenu;

public class CardIdModule extends Card {
	public String getBitmap() {
		return "em_card_idModule.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	/**
	 * Only the LED child has a position; any other class yields null, which callers must handle.
	 */
	public int[][] getChildPos(Class element) {
		if (element == (cardLedClass == null ?
			(cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : cardLedClass)) {
			return LED_POSITION;
		}
		return null;
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == (cardLedClass == null ?
			(cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : cardLedClass)) {
			return new int [] { getIndex()[0] };
		}
		return null;
	}
	/**
	 * This card reuses the TS270 rear-card edit dialog.
	 */
	public String getEditDialog() {
		return "editCardTs270Rear";
	}
	public String toString() {
		return "Id Module Card " + getIndex()[0];
	}
	/**
	 * Single child: the card status LED.
	 */
	static final Class[] _Children = {
		CardIdModule.cardLedClass == null ? (CardIdModule.cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : CardIdModule.cardLedClass
	};
	static final int[][] LED_POSITION = {{11, 24}};
	static JPopupMenu _Menu;
	static Class cardLedClass;
	/**
	 * A missing element class is rethrown as NoClassDefFoundError, so it fails like a link error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
