package com.renlara.dm.elements;

/**
 * A Fibre Channel port; its index is {ifIndex}.
 */
public class PortFiber extends PortEthernet {

	/**
	 * Status and colours are inherited; only the picture, dialogs and name differ.
	 */
	public String getBitmap() {
		return "portFiber.gif";
	}

	public String getEditDialog() {
		return "editPortFibreChannel";
	}

	public String getGraphDialog() {
		return "graphPortFibreChannel";
	}

	public String toString() {
		return "Fibre Channel Port " + getPortName();
	}
}
