package com.renlara.dm.dialogs;

import com.galtetix.dm.EditForm;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

import javax.swing.JLabel;

/**
 * The I/O unit of the device manager. Its controller list holds four bits per controller slot,
 * slot 1 in the high bits of the first octet (0 no controller, 1 present, 0xf no such slot), and
 * is shown as the state of each slot up to the unit's maximum number of controllers.
 */
public class EditIbIouForm extends EditForm {

    public static final String MAX_CONTROLLERS = "tsIbDmIouMaxControllers", CONTROLLER_LIST = "tsIbDmIouControllerList";

    int _maxControllers = -1;

    public EditIbIouForm(String[] vars) {
        super(vars);
    }

    protected void setComponentValue(int i, SnmpVar v) {
        // The maximum only limits the list if its value is set before the list's. Until then it is
        // -1, and every nibble is shown.
        if (_vars[i].equals(MAX_CONTROLLERS) && v instanceof SnmpInt)
            _maxControllers = ((SnmpInt) v).getValue();
        if (_vars[i].equals(CONTROLLER_LIST) && v instanceof SnmpString && _values[i] instanceof JLabel)
            ((JLabel) _values[i]).setText(slots(((SnmpString) v).getValue(), _maxControllers));
        else
            super.setComponentValue(i, v);
    }

    /** e.g. "1 present, 2 none" */
    static String slots(byte[] list, int max) {
        StringBuffer sb = new StringBuffer();
        // For example, 3 octets with a max of 4 give 4 slots, and with -1 give 6.
        int n = max < 0 ? list.length * 2 : Math.min(max, list.length * 2);
        for (int slot = 1; slot <= n; slot++) {
            // The shift binds tighter than the mask. The mask drops the sign bits of a negative
            // byte. Odd slots take the high nibble, so slot 3 is the high nibble of octet 1.
            int state = list[(slot - 1) / 2] >> (slot % 2 == 1 ? 4 : 0) & 0xf;
            // Slots that do not exist are left out, not shown as "none".
            if (state == 0xf)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(slot).append(state == 0 ? " none" : state == 1 ? " present" : " " + state);
        }
        return sb.toString();
    }
}
