package com.renlara.dm.dialogs;

import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

/**
 * How the chassis's values are shown where the MIB type alone does not say: a read-only interface
 * index by its port name ("3.1"), a MAC address always in hex (also when its octets happen to be
 * printable). Called by name through the chassis (Chassis.getMibVariableFormatClass).
 */
public class MibVariableFormat {

    MibVariableFormat() {
    }

    /** The text of v for var ("name" or "name.index"), null when var has no format of its own */
    public static String format(String var, SnmpVar v) {
        // The instance suffix is dropped, so "ifIndex.3" looks up the node "ifIndex".
        int dot = var.indexOf('.');
        MibNode node = MibNode.get(dot == -1 ? var : var.substring(0, dot));
        if (node == null || v == null)
            return null;
        String tc = node.getTCLabel();
        // Only positive, read-only values are named, and only once discovery has set _IfIndexIf;
        // otherwise null leaves the number to the default format.
        if ("InterfaceIndex".equals(tc) && v instanceof SnmpInt && node.getAccess() == MibNode.READ_ONLY
                && ((SnmpInt) v).getValue() > 0 && Discover._IfIndexIf != null)
            return Discover._IfIndexIf.ifIndexToName(((SnmpInt) v).getValue());
        // Hex is used whatever the octets are, so a MAC address never shows as text.
        if ("MacAddress".equals(tc) && v instanceof SnmpString)
            return ((SnmpString) v).toHexString();
        return null;
    }
}
