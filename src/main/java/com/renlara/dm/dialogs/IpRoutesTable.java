package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;

/**
 * The IP routes. A local route (ipCidrRouteType local: the network of one of the chassis's own
 * addresses) goes with its address, so Delete is off while one is selected.
 */
public class IpRoutesTable extends EditTable {

    public static final String LOCAL = "local";

    public IpRoutesTable(String[] vars) {
        super(vars);
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // This is -1 when the table has no route type column; the loop then never runs and Delete
        // is left as it was.
        int type = Arrays.asList(_vars).indexOf("ipCidrRouteType");
        int[] rows = getSelectedRows();
        // One local route anywhere in the selection is enough to turn Delete off.
        for (int i = 0; i < rows.length && type >= 0; i++)
            if (LOCAL.equals(getValueAt(rows[i], type)))
                enableButton('D', false);
    }
}
