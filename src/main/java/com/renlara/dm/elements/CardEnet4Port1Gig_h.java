package com.renlara.dm.elements;

/**
 * The 4-port Gigabit Ethernet gateway card of the SC-90 and the TCA (card type 6), standing
 * upright: its LED on top and the ports below it, port n at ifIndex slot.n.
 */
public class CardEnet4Port1Gig_h extends Card_5 {

	static final int[][] LED_POSITION = { { 11, 9 } };
	static final int[][] PORT_POSITIONS = { { 11, 30 }, { 11, 74 }, { 11, 118 }, { 11, 162 } };

	public String getBitmap() {
		return "cardEnet4Port1Gig_h.gif";
	}

	public int[][] getChildPos(Class element) {
		// Any other child, the LED here, takes the LED spot; the ports run down one column, 44
		// pixels apart.
		return element == PortEthernet.class ? PORT_POSITIONS : LED_POSITION;
	}

	public String toString() {
		return "4-Port Gigabit Ethernet Card " + getIndex()[0];
	}
}
