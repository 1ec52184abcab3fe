/*
 * Describes a controller card with 24 IB copper ports for the chassis view. Each port is placed
 * from a fixed table and bound to an interface index that is looked up by its position on the
 * card.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;

public class CardTs120Controller extends Card {
	public String getBitmap() {
		return "ts120Controller.gif";
	}
	public Class[] getChildren() {
		return CHILDREN_CLASSES;
	}
	public int[][] getChildPos(Class element) {
		// Every child class gets the same table: two rows of twelve ports, 43 px apart, at y 16
		// and y 58.
		return PORT_POSITIONS;
	}
	public int[] getChildIndex(Class element, int idx) {
		// Port idx 0 is looked up as position 1 and idx 23 as position 24.
		return new int [] {
			Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1)
		};
	}
	public String getEditDialog() {
		return "editCardController";
	}
	public String toString() {
		return "Controller";
	}
	static final Class[] CHILDREN_CLASSES = {
		PortIb4xCopper.class
	};
	static final int[][] PORT_POSITIONS = {{6, 16}, {49, 16}, {92, 16}, {135, 16}, {178, 16}, {221, 16}, {264, 16}, {307, 16}, {350, 16}, {393, 16}, {436, 16}, {479, 16}, {6, 58}, {49, 58}, {92, 58}, {135, 58}, {178, 58}, {221, 58}, {264, 58}, {307, 58}, {350, 58}, {393, 58}, {436, 58}, {479, 58}};
}
