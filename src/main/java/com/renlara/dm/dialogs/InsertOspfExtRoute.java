package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.ui.RadioButtonPanel;

/**
 * The form of a new advertised exterior route: type of service 0 (part of the index) and metric
 * type 2, the type of a route learned from outside the autonomous system.
 */
public class InsertOspfExtRoute extends InsertForm {

    public InsertOspfExtRoute(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // TOS starts at 0, and the metric type at type2External when it is shown as radio buttons;
        // both can be changed.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("tsOspfExtRouteTOS"))
                setComponentText(i, "0");
            else if (_vars[i].equals("tsOspfExtRouteMetricType") && _values[i] instanceof RadioButtonPanel)
                ((RadioButtonPanel) _values[i]).getButton("type2External").setSelected(true);
    }
}
