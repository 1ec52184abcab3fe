package com.renlara.dm.elements;

import com.galtetix.dm.PhysicalElement;

/**
 * The serial console port of a controller. The device reports no status for it.
 */
public class PortSerialConsole extends PhysicalElement {

	public String getBitmap() {
		return "portSerialConsole.gif";
	}

	/** None for a standby controller's port ({0}), which has no live interface */
	public String getEditDialog() {
		return getIndex()[0] == 0 ? null : "editPortManagementSerial";
	}

	/**
	 * The name carries no index, so the console ports of two controllers read alike.
	 */
	public String toString() {
		return "Serial Console Port";
	}
}
