/*
 * Describes a management IO card with one LED, an RJ45 serial port and an RJ45 OBM port. It
 * extends Card_2 but replaces its getChildIndex, so its ports are bound without the
 * master-controller check that Card_2 makes.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

import javax.swing.JPopupMenu;

public class CardMgmtIo extends Card_2 {
	public String getBitmap() {
		return "cardMgmtIo.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == Card_Led.class) {
			return LED_POSITION;
		}
		if (element == PortSerialRj45.class) {
			return SERIAL_POSITION;
		}
		
		// Any class other than the LED and serial port, which means PortObmRj45, gets the OBM
		// position.
		return OBM_POSITION;
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
			return new int [] { getIndex()[0] };
		} else {
			// Each port is bound to the interface index of position idx + 1 on this card, so the
			// first port is looked up as 1.
			return new int [] {
				Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1)
			};
		}
	}
	public String getEditDialog() {
		return "editCardTs270Rear";
	}
	public String toString() {
		return "Management IO Card " + getIndex()[0];
	}
	static final Class[] _Children = {
		Card_Led.class,
		PortSerialRj45.class,
		PortObmRj45.class
	};
	static final int[][] LED_POSITION = {{11, 30}};
	static final int[][] SERIAL_POSITION = {{104, 6}};
	static final int[][] OBM_POSITION = {{60, 6}};
	static JPopupMenu _Menu;
}
