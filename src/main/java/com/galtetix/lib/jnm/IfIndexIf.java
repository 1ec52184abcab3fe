package com.galtetix.lib.jnm;

/**
* Maps a device's interface indices to card and port numbers and names ("card.port").
*/
public interface IfIndexIf {

	/**
	 * PortSet reports any RuntimeException thrown here as a bad port.
	 */
	int nameToIfIndex(String ifName);

	String ifIndexToName(int ifIndex);

	int ifIndex2Card(int ifIndex);

	int ifIndex2Port(int ifIndex);

	int ifIndex2Type(int ifIndex);

	int nameToIfIndex(int card, int port, int type);
}
