package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;

/**
 * A table whose rows may lack some columns (a power supply or fan that is not fitted has no
 * serial numbers): such a cell shows "N/A", and its column carries on from the row it lacks, so
 * the values of the next rows stay in their rows.
 */
public class NATable extends EditTable {

    public static final String NA = "N/A";

    public NATable(String[] vars) {
        super(vars);
    }

    protected void addRow(SnmpPDU pdu, int[] responseOid) {
        // The row index is the tail of the response OID after the first column's OID; for example,
        // first column 1.2.3 and response 1.2.3.4.1 give the index {4, 1}.
        int[] index = new int[responseOid.length - _firstVar.length];
        System.arraycopy(responseOid, _firstVar.length, index, 0, index.length);
        // This starts at 1, because column 0 answered with responseOid itself, which defines the
        // row.
        for (int i = 1; i < pdu.getVariables().size(); i++) {
            // This is the OID the column would have in this row: its node OID plus the row index.
            SnmpOID oid = new SnmpOID(_mibNodes[i].getOid(), index);
            SnmpVarBind vb = (SnmpVarBind) pdu.getVariables().elementAt(i);
            // the column answered from a later row: no value in this row
            if (!vb.getOid().equals(oid))
                pdu.getVariables().setElementAt(new SnmpVarBind(oid, null), i);
        }
        super.addRow(pdu, responseOid);
    }

    protected Object toCell(MibNode node, SnmpVar v, String var) {
        Object cell = super.toCell(node, v, var);
        // Any cell left empty, including the null bindings put in by addRow, shows as N/A.
        return cell == null ? NA : cell;
    }
}
