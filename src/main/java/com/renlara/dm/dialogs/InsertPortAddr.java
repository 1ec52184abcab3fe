package com.renlara.dm.dialogs;

import com.galtetix.dm.DMPortChooser;
import com.galtetix.dm.Discover;
import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;

/**
 * The form of a new IP address of the port whose dialog it is: the port is given and not
 * typed.
 */
public class InsertPortAddr extends InsertForm {

    public InsertPortAddr(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // The port is the first index of the dialog's table; 0 leaves the field free to type.
        int port = _table.getIndex()[0];
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("tsIpAddrIfIndex") && port != 0) {
                ((DMPortChooser) _values[i]).setText(Discover._IfIndexIf.ifIndexToName(port));
                // Shown by name and disabled, so the address always goes to this port.
                setEnabled(i, false);
            }
    }
}
