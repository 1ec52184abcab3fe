package com.renlara.dm.dialogs;

import com.galtetix.dm.Discover;
import com.galtetix.dm.EditTable;
import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.snmp.SnmpException;

/**
 * The Ethernet trunk groups. An Ethernet port can be a member of one trunk group only, so Apply
 * refuses member lists that share a port.
 */
public class EnetEditTable extends EditTable {

    public EnetEditTable(String[] vars) {
        super(vars);
    }

    protected void set() throws SnmpException {
        // Commits an edit in progress so the members being typed are checked.
        if (_table.isEditing())
            _table.getCellEditor().stopCellEditing();
        // Only PortSet columns are checked; a shared port throws before super.set() writes
        // anything.
        for (int c = 0; c < _vars.length; c++)
            if ("PortSet".equals(_mibNodes[c].getTCLabel()))
                checkMembers(c);
        super.set();
    }

    /** Refuses a port that is in two rows' sets of column col */
    void checkMembers(int col) throws SnmpException {
        // Each pair of rows is compared once, s always after r; cells that are not a PortSet are
        // passed over.
        for (int r = 0; r < getTableSize(); r++)
            for (int s = r + 1; s < getTableSize(); s++) {
                if (!(getValueAt(r, col) instanceof PortSet) || !(getValueAt(s, col) instanceof PortSet))
                    continue;
                PortSet a = (PortSet) getValueAt(r, col), b = (PortSet) getValueAt(s, col);
                // Port n is bit n of the set, from 1 up to 8 per octet of a; the first port found
                // in both rows is reported.
                for (int n = 1; n <= a.getValue().length * 8; n++)
                    if (a.isMember(n) && b.isMember(n))
                        throw new SnmpException("port " + Discover._IfIndexIf.ifIndexToName(n) + " is in trunk groups "
                                + getValueAt(r, 0) + " and " + getValueAt(s, 0));
            }
    }
}
