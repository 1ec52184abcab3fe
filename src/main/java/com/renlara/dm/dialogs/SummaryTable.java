package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.lib.util.Array;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table that shows its first columns, the summary, and the columns from the advanced start
 * index on only after "More Columns"; "Fewer Columns" hides them again. All columns are read.
 */
public class SummaryTable extends EditTable {

    public static final String MORE = "More Columns", FEWER = "Fewer Columns";

    /**
     * The default of 0 means no advanced columns, so hiding removes nothing.
     */
    int _advancedColStartIndex;
    /** The advanced columns while they are hidden */
    Array _hidden = new Array();

    public SummaryTable(String[] vars) {
        super(vars);
    }

    /** Columns from this index on are the advanced ones */
    public void setAdvancedColStartIndex(int index) {
        _advancedColStartIndex = index;
    }

    protected void buildTable() {
        super.buildTable();
        // The table starts in its summary form, after super has built every column.
        showAdvanced(false);
    }

    protected Array getButtons() {
        Array buttons = super.getButtons();
        // More Columns goes right after Refresh; with no Refresh, indexOf gives -1 and it goes
        // first.
        buttons.insertElementAt(MORE, buttons.indexOf("Refresh") + 1);
        return buttons;
    }

    void showAdvanced(boolean show) {
        TableColumnModel columns = _table.getColumnModel();
        if (show) {
            for (int i = 0; i < _hidden.size(); i++)
                columns.addColumn((TableColumn) _hidden.elementAt(i));
            _hidden.clear();
        } else if (_hidden.isEmpty()) {
            // Each removal shifts the next advanced column into the start index, so this takes
            // them in order until only the summary is left.
            while (columns.getColumnCount() > _advancedColStartIndex && _advancedColStartIndex > 0) {
                TableColumn c = columns.getColumn(_advancedColStartIndex);
                _hidden.addElement(c);
                columns.removeColumn(c);
            }
        }
        // The button is looked up by the first letter of the text it shows now, then given the
        // other text.
        AbstractButton b = getButton(show ? 'M' : 'F');
        if (b != null)
            b.setText(show ? FEWER : MORE);
        packTable(_table);
        if (_parent != null)
            _parent.repack(this);
    }

    public void actionPerformed(ActionEvent e) {
        String command = ((AbstractButton) e.getSource()).getActionCommand();
        if (command.equals(MORE))
            showAdvanced(true);
        else if (command.equals(FEWER))
            showAdvanced(false);
        else
            super.actionPerformed(e);
    }
}
