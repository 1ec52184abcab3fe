/*
 * Fills in the subnet manager form, and converts its 8-octet columns between colon-separated hex
 * text and octet strings. build widens those fields and presets the prefix, getVarFromString
 * parses each of them, and getInsertIndex turns the parsed prefix into the row index.
 */
package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * The form of a new subnet manager. The subnet prefix and the SM key are 8 octets typed in hex
 * (fe:80:00:00:00:00:00:00); the prefix, of fixed size, is the row's index as its 8 octets,
 * without a length. The prefix starts as the default subnet prefix.
 */
public class InsertSmConfig extends InsertForm {

    public static final String PREFIX = "smConfigSubnetPrefix", DEFAULT_PREFIX = "fe:80:00:00:00:00:00:00";

    public InsertSmConfig(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        for (int i = 0; i < _vars.length; i++) {
            // Every column that isOctets accepts is widened to the 23 characters of the default
            // prefix, not only the prefix column.
            if (isOctets(i) && _values[i] instanceof JTextField)
                ((JTextField) _values[i]).setColumns(DEFAULT_PREFIX.length());
            if (_vars[i].equals(PREFIX))
                setComponentText(i, DEFAULT_PREFIX);
        }
    }

    boolean isOctets(int i) {
        // Only a column of MIB type 4 whose maximum width is 8 is parsed here; every other column
        // keeps the parsing of the superclass.
        return _mibNodes[i] != null && _mibNodes[i].getType() == 4 && _mibNodes[i].getMaxWidth() == 8;
    }

    protected SnmpVar getVarFromString(String text, int i) throws SnmpException {
        if (!isOctets(i))
            return super.getVarFromString(text, i);
        // StringTokenizer drops empty tokens, so "fe::80" gives 2 tokens and is refused by the
        // count check. A token such as "fe" parses to 254 and is stored as the byte -2.
        StringTokenizer st = new StringTokenizer(text.trim(), ":");
        byte[] octets = new byte[8];
        try {
            if (st.countTokens() != octets.length)
                throw new NumberFormatException();
            for (int j = 0; j < octets.length; j++) {
                int b = Integer.parseInt(st.nextToken(), 16);
                // parseInt accepts a minus sign, so "-1" gets this far and is refused by the range
                // check.
                if (b < 0 || b > 255)
                    throw new NumberFormatException();
                octets[j] = (byte) b;
            }
        } catch (NumberFormatException ex) {
            // A wrong token count and a bad digit both end as this one message, which names the
            // column.
            throw new SnmpException(trim(_vars[i]) + ": 8 octets in hex, e.g. " + DEFAULT_PREFIX);
        }
        return new SnmpString(octets);
    }

    protected int[] getInsertIndex() throws SnmpException {
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals(PREFIX)) {
                // The first prefix column found gives the index; toSubIds turns its octets into
                // sub-identifiers.
                return toSubIds(((SnmpString) getComponentValue(i)).getValue());
            }
        // Reached only when no column of the form is the prefix.
        throw new SnmpException(PREFIX + " is required");
    }
}
