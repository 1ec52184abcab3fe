package com.renlara.dm.elements;

/**
 * The management Ethernet port on the chassis front (RJ-45).
 */
public class PortObmRj45 extends PortOBM {

	/**
	 * Status and dialogs are the same as PortOBM; only the picture differs.
	 */
	public String getBitmap() {
		return "portObmRj45.gif";
	}
}
