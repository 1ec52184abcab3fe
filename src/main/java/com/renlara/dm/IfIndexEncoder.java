package com.renlara.dm;

import com.galtetix.lib.jnm.IfIndexIf;

/**
 * The ifIndex encoding of a slotted chassis: ifIndex = (type - 1) << 16 | card << 6 | port,
 * so port 1 of card 1 is 65 and port 2 of card 2 is 130. Names are "card.port".
 */
public class IfIndexEncoder implements IfIndexIf {

    public int nameToIfIndex(String ifName) {
        int dot = ifName.indexOf('.');
        if (dot == -1)
            throw new NumberFormatException("port name is card.port: " + ifName);
        // The name form always encodes type 1, so its type bits are zero: "1.2" gives 64 | 2 = 66.
        // Text without a dot, or with a non-number on either side, throws NumberFormatException.
        return nameToIfIndex(Integer.parseInt(ifName.substring(0, dot).trim()),
                             Integer.parseInt(ifName.substring(dot + 1).trim()), 1);
    }

    public String ifIndexToName(int ifIndex) {
        // The type bits are dropped, so 65601 (type 2, card 1, port 1) is named "1.1", and that
        // name converts back to 65.
        return ifIndex2Card(ifIndex) + "." + ifIndex2Port(ifIndex);
    }

    public int ifIndex2Card(int ifIndex) {
        // The card is the 10 bits above the 6 port bits, so ports run 0..63 and cards 0..1023.
        return (ifIndex >> 6) & 0x3ff;
    }

    public int ifIndex2Port(int ifIndex) {
        return ifIndex & 0x3f;
    }

    public int ifIndex2Type(int ifIndex) {
        // This is the inverse of type - 1 in nameToIfIndex: 65601 >> 16 is 1, giving type 2.
        return (ifIndex >> 16) + 1;
    }

    public int nameToIfIndex(int card, int port, int type) {
        return (type - 1) << 16 | card << 6 | port;
    }
}
