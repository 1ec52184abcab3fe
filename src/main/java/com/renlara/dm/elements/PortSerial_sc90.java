package com.renlara.dm.elements;

/**
 * The serial console port on the chassis of an SC-90 or a TCA.
 */
public class PortSerial_sc90 extends PortSerialConsole {

	/**
	 * Only the picture differs from PortSerialConsole.
	 */
	public String getBitmap() {
		return "portSerial_sc90.gif";
	}
}
