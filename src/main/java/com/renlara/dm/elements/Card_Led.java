package com.renlara.dm.elements;

import com.galtetix.dm.PhysicalElement;

import java.awt.Color;

/**
 * The status LED of a card; its index is the card's {slot}. It opens the dialogs of its card.
 */
public class Card_Led extends PhysicalElement {

	public String getBitmap() {
		return "led.gif";
	}

	public String[] getStatusVar() {
		return Card.STATUS_VAR;
	}

	public Color getStatusColor() {
		// The LED polls its card's status variable and colours it with the card's own mapping.
		return Card.operStatusColor(getStatus());
	}

	public String getEditDialog() {
		// With no parent the LED opens no dialog.
		return getParent() == null ? null : getParent().getEditDialog();
	}

	public String getGraphDialog() {
		return getParent() == null ? null : getParent().getGraphDialog();
	}

	public String toString() {
		return getParent() == null ? "Card LED" : getParent() + " LED";
	}
}
