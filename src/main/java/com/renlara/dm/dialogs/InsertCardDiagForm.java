package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.ui.RadioButtonPanel;

/**
 * The form of a new card test: its action is "start", so the test runs as soon as its row is
 * made.
 */
public class InsertCardDiagForm extends InsertForm {

    public InsertCardDiagForm(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // Only when the action is shown as radio buttons; start is preselected and can still be
        // changed.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("tsDiagCardAction") && _values[i] instanceof RadioButtonPanel)
                ((RadioButtonPanel) _values[i]).getButton("start").setSelected(true);
    }
}
