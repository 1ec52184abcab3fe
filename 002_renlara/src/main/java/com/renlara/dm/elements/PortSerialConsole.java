package com.renlara.dm.elements;

import com.galtetix.dm.PhysicalElement;

/**
 * The serial console port of a controller. The device reports no status for it.
 */
public class PortSerialConsole extends PhysicalElement {

	public String getBitmap() {
		return "portSerialConsole.gif";
	}

	public String getEditDialog() {
		return "editPortManagementSerial";
	}

	public String toString() {
		return "Serial Console Port";
	}
}
