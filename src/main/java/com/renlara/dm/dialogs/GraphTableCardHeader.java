package com.renlara.dm.dialogs;

import com.galtetix.dm.GraphTable;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.ui.KTableModel;

/**
 * The graph of a card's own counters (indexed by slot): the header names the card, above the row
 * names, or above each card's column when several cards are shown.
 */
public class GraphTableCardHeader extends GraphTable {

    public GraphTableCardHeader(String[] vars) {
        super(vars);
    }

    protected KTableModel buildTableModel() throws SnmpException {
        KTableModel model = super.buildTableModel();
        // With several cards, each card's column gets its own header instead (see
        // getMultipleTableHeaders).
        if (!isMultiple()) {
            // A copy is changed, so the array returned by getHeaders is left as it was.
            String[] headers = (String[]) model.getHeaders().clone();
            headers[0] = card(getIndex()[0]);
            model.setHeaders(headers);
        }
        return model;
    }

    protected String[] getMultipleTableHeaders() {
        String[] headers = super.getMultipleTableHeaders();
        // Column 0 holds the row names; column i names the card of index i - 1.
        for (int i = 1; i < headers.length; i++)
            headers[i] = card(((int[]) getMultipleIndeces().elementAt(i - 1))[0]);
        return headers;
    }

    protected void setIndex(int[] index) {
        super.setIndex(index);
        // A table already built is relabelled in place, and its header is repainted so the new
        // card's name shows.
        if (_table != null && !isMultiple()) {
            _table.getColumnModel().getColumn(0).setHeaderValue(card(index[0]));
            _table.getTableHeader().repaint();
        }
    }

    static String card(int slot) {
        return "Card " + slot;
    }
}
