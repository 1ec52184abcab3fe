package com.renlara.dm.elements;

/**
 * The other power inlet of a two-supply chassis, with its own picture.
 */
public class PowerPlug_E extends PowerPlug {

	/**
	 * It is polled and named as a PowerPlug; only the picture differs.
	 */
	public String getBitmap() {
		return "powerPlug_E.gif";
	}
}
