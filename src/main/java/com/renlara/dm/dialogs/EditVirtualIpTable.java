package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVarBind;

/**
 * The IP addresses of the gateway interfaces, which are added and removed here. The addresses
 * of the management port (ifIndex 65) are left out: the management ports dialog sets them.
 */
public class EditVirtualIpTable extends EditTable {

    public static final int MGMT_IF_INDEX = 65;

    public EditVirtualIpTable(String[] vars) {
        super(vars);
    }

    protected boolean isSkip(SnmpPDU pdu) {
        int[] oid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();
        // The index after the column's OID is the ifIndex. Only rows of ifIndex 65 are dropped,
        // and the base class's skip check is not consulted.
        return oid[_firstVar.length] == MGMT_IF_INDEX;
    }
}
