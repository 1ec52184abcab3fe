package com.renlara.dm.elements;

/**
 * The serial console port on the chassis front (RJ-45).
 */
public class PortSerialRj45 extends PortSerialConsole {

	/**
	 * Only the picture differs from PortSerialConsole.
	 */
	public String getBitmap() {
		return "portSerialRj45.gif";
	}
}
