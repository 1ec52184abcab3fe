package com.renlara.dm.dialogs;

import com.galtetix.dm.EditForm;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.ui.RadioButtonPanel;

/**
 * A form that runs an action: Apply stays on, and sends the parameters changed and the selected
 * ...Action every time, also when it is the action shown, then reads the ...Result and the other
 * values.
 */
public class ActionForm extends EditForm {

    public ActionForm(String[] vars) {
        super(vars);
    }

    protected void set() throws SnmpException {
        // With several rows selected no action is forced. Otherwise an Action field shown as radio
        // buttons with a selection is marked changed, so super.set() sends it even when unchanged.
        if (!isMultiple())
            for (int i = 0; i < _vars.length; i++)
                if (_vars[i].endsWith("Action") && _values[i] instanceof RadioButtonPanel
                        && ((RadioButtonPanel) _values[i]).getSelected() >= 0)
                    setChanged(_values[i]);
        super.set();
    }

    protected void resetChanges() {
        super.resetChanges();
        // Apply stays enabled after a reset, so the same action can be sent again without editing
        // anything.
        enableButton('A', !isMultiple());
    }
}
