package com.renlara.dm.elements;

import java.awt.Color;

/**
 * The core LED of a TS-270 controller fabric card; its index is the card's {slot}. It shows the
 * card's tsDevCardOperCode: the active core is normal, the other one standby.
 */
public class Core_Led extends Card_Led {

	/**
	 * This is the card's operational code, not the card status that the parent LED polls.
	 */
	static final String[] STATUS_VAR = { "tsDevCardOperCode" };

	public String[] getStatusVar() {
		return STATUS_VAR;
	}

	/** unknown(1) grey, normal(2) green, standby(3) yellow, any fault red; null before the first answer */
	public Color getStatusColor() {
		switch (getStatus()) {
		// This is checked before the numbered cases, so nothing is drawn until the device answers.
		case STATUS_UNKNOWN:
			return null;
		case 1:
			return Color.lightGray;
		case 2:
			return Color.green;
		case 3:
			return Color.yellow;
		// Every other code shows as a fault.
		default:
			return Color.red;
		}
	}

	public String toString() {
		return getParent() == null ? "Core LED" : getParent() + " Core LED";
	}
}
