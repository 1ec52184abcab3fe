package com.renlara.dm.elements;

/**
 * The controller of the SC-90 (card type 11) with its twelve InfiniBand 4X ports in two rows of
 * six; port n is at ifIndex slot.n.
 */
public class Card_Sc90Controller extends CardIb12Port4xTx {

	/**
	 * A single position, which getChildPos returns for every child that is not a port.
	 */
	static final int[][] LED_POSITION = { { 8, 8 } };
	/**
	 * Two rows of six ports, 56 pixels apart from x 30 to 310, at y 4 and y 28.
	 */
	static final int[][] PORT_POSITIONS = {
		{ 30, 4 }, { 86, 4 }, { 142, 4 }, { 198, 4 }, { 254, 4 }, { 310, 4 },
		{ 30, 28 }, { 86, 28 }, { 142, 28 }, { 198, 28 }, { 254, 28 }, { 310, 28 } };

	public String getBitmap() {
		return "card_sc90Controller.gif";
	}

	public int[][] getChildPos(Class element) {
		return element == PortIb4xCopper.class ? PORT_POSITIONS : LED_POSITION;
	}

	public String getEditDialog() {
		return "editCardController";
	}

	public String toString() {
		return "Controller Card " + getIndex()[0];
	}
}
