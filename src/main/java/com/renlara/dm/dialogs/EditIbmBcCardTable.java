package com.renlara.dm.dialogs;

import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVarBind;

/**
 * The internal ports of the blade-center switch card: its 1x ports 1 to 14, which lead to the
 * blades and have no element of their own (the 4x ports 15 to 18 are drawn on the card).
 */
public class EditIbmBcCardTable extends CardGwPortTable {

    public static final int INTERNAL_PORTS = 14;

    public EditIbmBcCardTable(String[] vars) {
        super(vars);
    }

    protected boolean isSkip(SnmpPDU pdu) {
        int[] oid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();
        // The first index after the column's OID is the ifIndex. Rows whose port is above 14, the
        // 4x ports, are dropped along with the rows the base table skips.
        return super.isSkip(pdu) || Discover._IfIndexIf.ifIndex2Port(oid[_firstVar.length]) > INTERNAL_PORTS;
    }
}
