package com.renlara.dm.elements;

/**
 * The power connector on the west side of a chassis.
 */
public class PowerConnectorW extends PowerPlug {

	/**
	 * It is polled and named as a PowerPlug; only the picture differs.
	 */
	public String getBitmap() {
		return "powerConnectorW.gif";
	}
}
