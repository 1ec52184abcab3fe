package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.MibNode;

/**
 * A table whose cells are shown only: none can be edited in place, so it has no Apply. Rows may
 * still be inserted and deleted when the table is given an insert or delete variable.
 */
public class ReadOnlyTable extends EditTable {

    public ReadOnlyTable(String[] vars) {
        super(vars);
    }

    protected boolean isEditable(MibNode mibNode) {
        // Every column is refused, whatever its MIB access says.
        return false;
    }
}
