package com.renlara.dm.elements;

import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;

import java.awt.Color;

/**
 * An Ethernet port; its index is {ifIndex}, or {0} on a standby controller, which has no live
 * interface and is not polled. The other ports of the interface table (fibre, InfiniBand) differ
 * from it only in picture, name and dialogs.
 */
public class PortEthernet extends PhysicalElement {

	static final String[] STATUS_VAR = { "ifOperStatus" };

	public String getBitmap() {
		return "portEthernet.gif";
	}

	public String[] getStatusVar() {
		// Index 0 marks a standby controller's port; returning no variable keeps it from being
		// polled.
		return getIndex()[0] == 0 ? null : STATUS_VAR;
	}

	/** ifOperStatus: up(1), down(2), unknown(4), anything else yellow; null before the first answer */
	public Color getStatusColor() {
		switch (getStatus()) {
		case STATUS_UNKNOWN:
			return null;
		case 1:
			return Color.green;
		case 2:
			return Color.red;
		case 4:
			return Color.lightGray;
		default:
			// Other ifOperStatus codes, such as testing(3) or dormant(5), show yellow.
			return Color.yellow;
		}
	}

	public String getEditDialog() {
		return "editPort";
	}

	public String getGraphDialog() {
		return "graphPort";
	}

	/** The port's name, e.g. 2.5 */
	String getPortName() {
		// ifIndexToName is never called with index 0. Subclasses reuse this name in toString.
		return getIndex()[0] == 0 ? "(standby)" : Discover.getRoot().ifIndexToName(getIndex()[0]);
	}

	public String toString() {
		return "Ethernet Port " + getPortName();
	}
}
