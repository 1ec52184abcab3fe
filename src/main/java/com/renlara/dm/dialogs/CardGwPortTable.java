package com.renlara.dm.dialogs;

import com.galtetix.dm.Discover;
import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVarBind;

/**
 * A table of the rows of one card's ports, in a card's dialog: its rows are indexed by the
 * port's ifIndex first (ports, their addresses, their bridge groups). The whole table is read and
 * the rows of the other cards are left out; without a card every row is shown.
 */
public class CardGwPortTable extends EditTable {

    /**
     * Index 0 starts the walk at the table's first row, whatever the card.
     */
    static final int[] WHOLE_TABLE = { 0 };

    /** The card's slot, 0 for none */
    int _slot;

    public CardGwPortTable(String[] vars) {
        super(vars);
    }

    /** The dialog's index is the card's; the walk starts at the table's first row */
    protected void setIndex(int[] index) {
        // index[0] is the card's slot; only the filter uses it.
        _slot = index[0];
        super.setIndex(WHOLE_TABLE);
    }

    protected boolean isSkip(SnmpPDU pdu) {
        int[] oid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();
        // The component right after the column's OID is the row's ifIndex. A slot of 0 skips
        // nothing.
        return _slot != 0 && Discover._IfIndexIf.ifIndex2Card(oid[_firstVar.length]) != _slot;
    }
}
