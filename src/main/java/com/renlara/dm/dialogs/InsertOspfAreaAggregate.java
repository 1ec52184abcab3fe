package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.ui.RadioButtonPanel;

/**
 * The form of a new area aggregate: its LSDB type, part of the index, starts as summaryLink, the
 * type of an aggregate of an area's networks.
 */
public class InsertOspfAreaAggregate extends InsertForm {

    public InsertOspfAreaAggregate(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // Only when the LSDB type is shown as radio buttons; summaryLink is preselected and can
        // still be changed.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("ospfAreaAggregateLsdbType") && _values[i] instanceof RadioButtonPanel)
                ((RadioButtonPanel) _values[i]).getButton("summaryLink").setSelected(true);
    }
}
