package com.renlara.mo;

/**
 * A port of a chassis card. Its ifIndex is card * 64 + port, so card 2, port 5 is 133.
 * Ordered by card, then port (the order of the ifIndex).
 */
public class InterfacePortId implements Comparable {

	private int cardNum;
	private int portNum;

	public InterfacePortId(int ifIndex) {
		// The inverse of getIfIndex(): 133 gives 133 / 64 = 2 and 133 % 64 = 5. This holds only
		// for ports 0 to 63.
		this(ifIndex / 64, ifIndex % 64);
	}

	public InterfacePortId(int cardNum, int portNum) {
		this.cardNum = cardNum;
		this.portNum = portNum;
	}

	public int getCardNum() {
		return cardNum;
	}

	public int getPortNum() {
		return portNum;
	}

	public int getIfIndex() {
		return cardNum * 64 + portNum;
	}

	/**
	 * Card first, then port, so 2/5 sorts after 1/63, as their ifIndex values do.
	 */
	public int compareTo(Object o) {
		InterfacePortId other = (InterfacePortId) o;
		if (cardNum != other.cardNum)
			return cardNum < other.cardNum ? -1 : 1;
		if (portNum != other.portNum)
			return portNum < other.portNum ? -1 : 1;
		return 0;
	}

	public boolean equals(Object o) {
		return o instanceof InterfacePortId && ((InterfacePortId) o).cardNum == cardNum
			&& ((InterfacePortId) o).portNum == portNum;
	}

	/** card/port */
	public String toString() {
		return cardNum + "/" + portNum;
	}

	public int hashCode() {
		// Equal ids have equal card and port, so they have the same ifIndex and hash.
		return getIfIndex();
	}
}
