package com.renlara.dm.elements;

/**
 * The LED of a power supply: the same status as its plug.
 */
public class Power_Led extends PowerPlug {

	public String getBitmap() {
		return "led.gif";
	}

	public String toString() {
		// For example, "Power Supply 1 LED".
		return super.toString() + " LED";
	}
}
