package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;

/**
 * The form of a new IP route: its type of service, part of the index, is 0 (any).
 */
public class InsertCidrRoute extends InsertForm {

    public InsertCidrRoute(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // The type of service starts at 0 (any) and can still be changed.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("ipCidrRouteTos"))
                setComponentText(i, "0");
    }
}
