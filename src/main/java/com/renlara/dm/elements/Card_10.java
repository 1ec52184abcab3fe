/*
 * Describes a Fibre Channel card with one LED and two fiber ports stacked vertically. Ports are
 * bound to interface indexes by their position, the LED to the card index, and it also names a
 * graph dialog.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

import javax.swing.JPopupMenu;

public class Card_10 extends Card {
	public String getBitmap() {
		return "em_card2port_68.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == PortFiber.class) {
				// Two entries, so idx 0 is the upper port at y 29 and idx 1 the lower at y 151.
				return _Pos;
		} else {
			return _PosLed;
		}
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == PortFiber.class) {
				// Fiber port idx 0 is looked up as position 1, idx 1 as position 2.
				return new int [] {
					Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1)
				};
		} else {
				int [] indeces =  { getIndex()[0] };
				return indeces;
		}
	}
	public String getEditDialog() {
		return "editCard";
	}
	public String getGraphDialog() {
		return "graphCardFibreChannel";
	}
	public String toString() {
		return "Fibre Channel Card " + getIndex()[0];
	}
	static final Class[] _Children = { 
		Card_Led.class,
		PortFiber.class};
	static final int[][] _PosLed = {{11, 9}};
	static final int[][] _Pos = {{9, 29}, {9, 151}};
	static JPopupMenu _Menu;
}
