package com.renlara.dm.elements;

/**
 * The out-of-band management Ethernet port of a controller. The device keeps one row for it,
 * 65, in its management port table; a standby controller's port ({0}) is not polled.
 */
public class PortOBM extends PortEthernet {

	static final String[] STATUS_VAR = { "tsDevMgmtEnetPortOperStatus" };
	/**
	 * Row 65 of the management port table is used whatever the element's own index is.
	 */
	static final int[] MGMT_PORT_INDEX = { 65 };

	public String getBitmap() {
		return "portOBM.gif";
	}

	/** tsDevMgmtEnetPortOperStatus is up(1) or down(2), coloured as ifOperStatus */
	public String[] getStatusVar() {
		return getIndex()[0] == 0 ? null : STATUS_VAR;
	}

	public int[] getStatusVarIndex(int[] index) {
		// The given index is ignored, so the status is always read from row 65.
		return MGMT_PORT_INDEX;
	}

	/** None for a standby controller's port, which has no live interface */
	public String getEditDialog() {
		return getIndex()[0] == 0 ? null : "editPortManagementEthernet";
	}

	public String getGraphDialog() {
		// Unlike the other ports, it has no graph dialog.
		return null;
	}

	public String toString() {
		return "Management Ethernet Port";
	}
}
