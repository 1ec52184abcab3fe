package com.renlara.dm.elements;

import com.galtetix.dm.PhysicalElement;

import java.awt.Color;

/**
 * The power inlet of a power supply; its index is {power supply number}.
 */
public class PowerPlug extends PhysicalElement {

	static final String[] STATUS_VAR = { "tsDevPowerSupplyOperStatus" };

	public String getBitmap() {
		return "powerPlug.gif";
	}

	public String[] getStatusVar() {
		return STATUS_VAR;
	}

	public Color getStatusColor() {
		// This uses the same colour mapping as a card's status.
		return Card.operStatusColor(getStatus());
	}

	public String getEditDialog() {
		return "editPowerSupply";
	}

	public String toString() {
		// For example, index {2} reads "Power Supply 2"; Power_Led appends to this name.
		return "Power Supply " + getIndex()[0];
	}
}
