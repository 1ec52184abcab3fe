package com.renlara.dm.elements;

import com.galtetix.dm.PhysicalElement;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A card in a chassis slot; its index is {slot}. The subclasses name the bitmap, the children and
 * the dialogs of each kind of card. A card shows its tsDevCardOperStatus as a frame, so its
 * picture and ports stay visible.
 */
public class Card extends PhysicalElement {

	static final String[] STATUS_VAR = { "tsDevCardOperStatus" };

	/** One child of the class at each of its positions */
	public Class[] getChildSubclass(Class child) {
		Class[] subs = new Class[getChildPos(child).length];
		// The length follows getChildPos, so adding a position adds a child.
		for (int i = 0; i < subs.length; i++)
			subs[i] = child;
		return subs;
	}

	public String[] getStatusVar() {
		return STATUS_VAR;
	}

	public Color getStatusColor() {
		return operStatusColor(getStatus());
	}

	public void paintStatus(Graphics g) {
		Color c = getStatusColor();
		// Gray is used while the status has no colour, that is, before the first answer.
		g.setColor(c == null ? Color.gray : c);
		// Two nested rectangles make a frame 2 pixels wide inside the bounds; width - 1 is used
		// because drawRect covers width + 1 pixels.
		g.drawRect(_rect.x, _rect.y, _rect.width - 1, _rect.height - 1);
		g.drawRect(_rect.x + 1, _rect.y + 1, _rect.width - 3, _rect.height - 3);
	}

	public String getEditDialog() {
		return "editCard";
	}

	public String toString() {
		return "Card " + getIndex()[0];
	}

	/**
	 * The colour of a tsDev...OperStatus value (cards, LEDs, power supplies): unknown(1),
	 * up(2), down(3), failure(4); null before the first answer.
	 */
	static Color operStatusColor(int status) {
		switch (status) {
		case STATUS_UNKNOWN:
			return null;
		case 1:
			return Color.lightGray;
		case 2:
			return Color.green;
		case 3:
		case 4:
			return Color.red;
		default:
			// Any value outside 1 to 4 shows yellow.
			return Color.yellow;
		}
	}
}
