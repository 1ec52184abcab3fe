package com.renlara.dm.elements;

/**
 * The management Ethernet port on the chassis of an SC-90 or a TCA (row 65 of the management
 * port table).
 */
public class PortOBM_sc90 extends PortOBM {

	/**
	 * Status and dialogs are the same as PortOBM; only the picture differs.
	 */
	public String getBitmap() {
		return "portOBM_sc90.gif";
	}
}
