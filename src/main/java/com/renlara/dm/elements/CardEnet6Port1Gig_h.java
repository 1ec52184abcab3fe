package com.renlara.dm.elements;

/**
 * The 6-port Gigabit Ethernet gateway card of the SC-90 and the TCA (card type 9), standing
 * upright: its LED on top and the ports below it, port n at ifIndex slot.n.
 */
public class CardEnet6Port1Gig_h extends Card_5 {

	static final int[][] LED_POSITION = { { 11, 9 } };
	static final int[][] PORT_POSITIONS = { { 11, 24 }, { 11, 55 }, { 11, 86 }, { 11, 117 }, { 11, 148 }, { 11, 179 } };

	public String getBitmap() {
		return "cardEnet6Port1Gig_h.gif";
	}

	public int[][] getChildPos(Class element) {
		// Any other child, the LED here, takes the LED spot; the ports run down one column, 31
		// pixels apart.
		return element == PortEthernet.class ? PORT_POSITIONS : LED_POSITION;
	}

	public String toString() {
		return "6-Port Gigabit Ethernet Card " + getIndex()[0];
	}
}
