package com.renlara.dm;

/**
 * The ifIndex encoding of a chassis with a single card: the ifIndex is the port number, and the
 * name is the port number alone.
 */
public class SingleSlotIfIndexEncoder extends IfIndexEncoder {

    public int nameToIfIndex(String ifName) {
        return Integer.parseInt(ifName.trim());
    }

    public String ifIndexToName(int ifIndex) {
        return Integer.toString(ifIndex2Port(ifIndex));
    }

    public int ifIndex2Card(int ifIndex) {
        // Every port is on card 1, whatever the ifIndex.
        return 1;
    }

    public int ifIndex2Port(int ifIndex) {
        // The port is all 16 low bits, so the type bits above stay decodable by ifIndex2Type.
        // 65541 gives port 5.
        return ifIndex & 0xffff;
    }

    public int nameToIfIndex(int card, int port, int type) {
        // The card is ignored.
        return (type - 1) << 16 | port;
    }
}
