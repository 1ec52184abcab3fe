package com.renlara.dm.elements;

import javax.swing.JPopupMenu;

public class CardTs270Core extends Card {
	public String getBitmap() {
		return "em_270_corecard.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	/**
	 * Two LED kinds, each with one fixed spot; an unknown class gets null.
	 */
	public int[][] getChildPos(Class element) {
		if (element == (cardLedClass == null ?
			(cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : cardLedClass)) {
			return _PosLed;
		} else if (element == (coreLedClass == null ?
			(coreLedClass = classForName("com.renlara.dm.elements.Core_Led")) : coreLedClass)) {
			return _PosCoreLed;
		}
		return null;
	}
	/**
	 * Both the card LED and the core LED are keyed by the card index alone, not by a port name.
	 */
	public int[] getChildIndex(Class element, int idx) {
		if (element == (cardLedClass == null ?
			(cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : cardLedClass)) {
				int [] ledStatusIndex =  { getIndex()[0] };
				return ledStatusIndex;
		}
		// The core LED shares the card's index, so both LEDs read status for the same card row.
		if (element == (coreLedClass == null ?
			(coreLedClass = classForName("com.renlara.dm.elements.Core_Led")) : coreLedClass)) {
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
	/**
	 * Order is card LED then core LED, matching the position checks above.
	 */
	static final Class[] _Children = {
		CardTs270Core.cardLedClass == null ? (CardTs270Core.cardLedClass = classForName("com.renlara.dm.elements.Card_Led")) : CardTs270Core.cardLedClass,
		CardTs270Core.coreLedClass == null ? (CardTs270Core.coreLedClass = classForName("com.renlara.dm.elements.Core_Led")) : CardTs270Core.coreLedClass};
	static final int[][] _PosLed = {{7, 24}};
	/**
	 * The core LED is drawn toward the right edge, 157 pixels right of the card LED.
	 */
	static final int[][] _PosCoreLed = {{164, 24}};
	static JPopupMenu _Menu;
	static Class cardLedClass;
	static Class coreLedClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
