package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;

/**
 * The form of a new row indexed by an OSPF interface (address and address-less index): the
 * address-less index is 0, as it is for every interface that has an address.
 */
public class InsertAddressLessIf extends InsertForm {

    public InsertAddressLessIf(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // Matched by suffix, regardless of case, so every var ending in addresslessif starts at 0.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].toLowerCase().endsWith("addresslessif"))
                setComponentText(i, "0");
    }
}
