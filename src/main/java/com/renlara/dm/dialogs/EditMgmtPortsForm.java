package com.renlara.dm.dialogs;

import com.galtetix.dm.EditForm;
import com.galtetix.dm.EnumRule;
import com.galtetix.lib.util.Array;

/**
 * The form of a management port, whose row can be fixed by the dialogs (the management ports are
 * row 65 of their tables). While a port takes its address by DHCP, its address, net mask and
 * gateway fields are off.
 */
public class EditMgmtPortsForm extends EditForm {

    public EditMgmtPortsForm(String[] vars) {
        super(vars);
        int option = -1;
        // The last var ending in AddressOption is used. Without one, no rules are set.
        for (int i = 0; i < vars.length; i++)
            if (vars[i].endsWith("AddressOption"))
                option = i;
        if (option < 0)
            return;
        Array rules = new Array();
        String[] set = { "IpAddr", "Netmask", "Gateway" };
        for (int i = 0; i < vars.length; i++)
            for (int j = 0; j < set.length; j++)
                if (vars[i].endsWith(set[j])) {
                    // Each address, mask or gateway field needs both rules, so that switching from
                    // dhcp back to static turns it on again.
                    rules.addElement(new EnumRule(option, "dhcp", i, false));
                    rules.addElement(new EnumRule(option, "static", i, true));
                }
        EnumRule[] r = new EnumRule[rules.size()];
        rules.copyInto(r);
        setEnumRules(r);
    }

    /** Public: Dialogs gives the forms of the menu's dialog the management port's row */
    public void setIndex(int[] index) {
        // Overridden only to make the method public.
        super.setIndex(index);
    }
}
