package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.snmp.SnmpInt;

/**
 * The form of a new Ethernet trunk group: its id starts as the next one free, one more than the
 * highest id in the table.
 */
public class TsEthernetInsertForm extends InsertForm {

    public TsEthernetInsertForm(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // This is 1 on an empty table, and rows whose first cell is not an SnmpInt are skipped;
        // ids 1, 2 and 5 give 6.
        int next = 1;
        for (int r = 0; r < _table.getTableSize(); r++)
            if (_table.getValueAt(r, 0) instanceof SnmpInt)
                next = Math.max(next, ((SnmpInt) _table.getValueAt(r, 0)).getValue() + 1);
        // Every index column gets the same number.
        for (int i = 0; i < _vars.length; i++)
            if (_mibNodes[i].isIndex())
                setComponentText(i, Integer.toString(next));
    }
}
