package com.renlara.dm.elements;

/**
 * The 4-port 2 Gb/s Fibre Channel gateway card of the TCA (card type 7), standing upright: its
 * LED on top and the ports below it, port n at ifIndex slot.n.
 */
public class CardFc4Port2Gig_h extends Card_10 {

	static final int[][] LED_POSITION = { { 11, 9 } };
	static final int[][] PORT_POSITIONS = { { 10, 24 }, { 10, 70 }, { 10, 116 }, { 10, 162 } };

	public String getBitmap() {
		return "cardFc4Port2Gig_h.gif";
	}

	public int[][] getChildPos(Class element) {
		// Any other child, the LED here, takes the LED spot; the ports run down one column, 46
		// pixels apart.
		return element == PortFiber.class ? PORT_POSITIONS : LED_POSITION;
	}

	public String toString() {
		return "4-Port Fibre Channel Card " + getIndex()[0];
	}
}
