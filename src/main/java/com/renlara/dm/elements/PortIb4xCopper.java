package com.renlara.dm.elements;

/**
 * An InfiniBand 4X copper port; its index is {ifIndex}.
 */
public class PortIb4xCopper extends PortEthernet {

	/**
	 * It is polled and coloured as an Ethernet port; only the picture, dialogs and name differ.
	 */
	public String getBitmap() {
		return "portIb4xCopper.gif";
	}

	public String getEditDialog() {
		return "editPortInfiniBand";
	}

	public String getGraphDialog() {
		return "graphPortInfiniBand";
	}

	public String toString() {
		return "InfiniBand Port " + getPortName();
	}
}
