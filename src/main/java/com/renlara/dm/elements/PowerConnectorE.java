package com.renlara.dm.elements;

/**
 * The power connector on the east side of a chassis.
 */
public class PowerConnectorE extends PowerPlug {

	/**
	 * It is polled and named as a PowerPlug; only the picture differs.
	 */
	public String getBitmap() {
		return "powerConnectorE.gif";
	}
}
