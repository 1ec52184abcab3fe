package com.renlara.dm.dialogs;

import com.galtetix.dm.GraphTable;

/**
 * The graph of a card's ports, a column each (see EnetCardDMDialog). The dialog can be opened
 * again for another card, with other ports: then the table is built anew for them.
 */
public class GraphCardTable extends GraphTable {

    public GraphCardTable(String[] vars) {
        super(vars);
    }

    protected void setIndex(int[] index) {
        super.setIndex(index);
        // Only a table already built is dropped: polling pauses and the poll PDU, uptime and
        // seconds reset, so nothing of the previous card's ports carries over.
        if (_table != null) {
            pause();
            _table = null; // built again for the new ports
            _pollPDU = null;
            _sysUpTime = 0;
            _cumulativeSecs = 0;
        }
    }
}
