/*
 * Hides invalid ARP entries and turns typed MAC text into octets before any SET. isSkip finds the
 * ipNetToMediaType column in _vars and drops a row whose value there is the integer 2.
 * setChangedCells and insert both pass their PDU through toOctets before it goes out. toOctets
 * replaces each phys-address string with the six bytes that parseMac reads from its hex text.
 */
package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.KTableModel;

import java.util.StringTokenizer;

/**
 * The ARP table. A MAC address is typed as hex octets (00:16:3e:0a:00:14, '-' also separates) and
 * sent as its six octets. Entries the agent keeps as invalid (ipNetToMediaType 2, a deleted
 * entry) are not shown.
 */
public class ArpEditTable extends EditTable {

    public static final int INVALID = 2;

    public ArpEditTable(String[] vars) {
        super(vars);
    }

    /**
     * The PDU's variable at the same index as the first column named ipNetToMediaType decides;
     * with no such column, no row is skipped.
     */
    protected boolean isSkip(SnmpPDU pdu) {
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("ipNetToMediaType")) {
                Object v = pdu.getVar(i);
                return v instanceof SnmpInt && ((SnmpInt) v).getValue() == INVALID;
            }
        return false;
    }

    protected SnmpPDU setChangedCells(KTableModel model, int firstCol) throws SnmpException {
        SnmpPDU pdu = super.setChangedCells(model, firstCol);
        // A null PDU from the base class is passed back unchanged.
        if (pdu != null)
            toOctets(pdu);
        return pdu;
    }

    public void insert(SnmpPDU pdu, int[] index) throws SnmpException {
        toOctets(pdu);
        super.insert(pdu, index);
    }

    /** The typed MAC addresses of a SET as their octets */
    static void toOctets(SnmpPDU pdu) throws SnmpException {
        int[] physAddress = MibNode.get("ipNetToMediaPhysAddress").getOid();
        for (int i = 0; i < pdu.getVariables().size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) pdu.getVariables().elementAt(i);
            // Only varbinds under ipNetToMediaPhysAddress that hold an SnmpString are rewritten;
            // all others keep their values.
            if (vb.getOid().startsWith(physAddress) && vb.getVar() instanceof SnmpString)
                vb.setVar(parseMac(new String(((SnmpString) vb.getVar()).getValue())));
        }
    }

    static SnmpString parseMac(String text) throws SnmpException {
        StringTokenizer st = new StringTokenizer(text.trim(), ":-");
        byte[] mac = new byte[6];
        try {
            // "00:16:3e:0a:00:14" gives six tokens, while "00-16-3e" gives three and fails; every
            // failure is reported as the same SnmpException.
            if (st.countTokens() != mac.length)
                throw new NumberFormatException();
            for (int i = 0; i < mac.length; i++) {
                // parseInt accepts a sign, so "-1" parses to -1 and fails the range check, and
                // "100" is 256 and fails it too.
                int b = Integer.parseInt(st.nextToken(), 16);
                if (b < 0 || b > 255)
                    throw new NumberFormatException();
                mac[i] = (byte) b;
            }
        } catch (NumberFormatException ex) {
            throw new SnmpException("PhysAddress: 6 hex octets, e.g. 00:16:3e:0a:00:14");
        }
        return new SnmpString(mac);
    }
}
