package com.renlara.dm.elements;

/**
 * The 2-port 2 Gb/s Fibre Channel gateway card of the SC-90 and the TCA (card type 10), standing
 * upright: its LED on top and the ports below it, port n at ifIndex slot.n.
 */
public class CardFc2Port2Gig_h extends Card_10 {

	static final int[][] LED_POSITION = { { 11, 9 } };
	static final int[][] PORT_POSITIONS = { { 10, 29 }, { 10, 151 } };

	public String getBitmap() {
		return "cardFc2Port2Gig_h.gif";
	}

	public int[][] getChildPos(Class element) {
		// Any other child, the LED here, takes the LED spot; the two ports are 122 pixels apart.
		return element == PortFiber.class ? PORT_POSITIONS : LED_POSITION;
	}

	public String toString() {
		return "2-Port Fibre Channel Card " + getIndex()[0];
	}
}
