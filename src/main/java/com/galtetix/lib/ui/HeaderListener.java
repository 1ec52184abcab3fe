package com.galtetix.lib.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Sorts a KTable by the column whose header is clicked, through its model's compare. A second
 * click on the same column reverses the order.
 */
public class HeaderListener extends MouseAdapter {
	int _column = -1;

	public HeaderListener() {
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		JTableHeader header = (JTableHeader) e.getSource();
		KTable table = (KTable) header.getTable();
		int col = header.columnAtPoint(e.getPoint());
		if (col < 0)
			return;
		// Model index, so the remembered column survives column moves.
		col = table.convertColumnIndexToModel(col);
		KTableModel model = (KTableModel) table.getModel();
		// A new column sorts ascending; the same column flips the model's direction.
		boolean ascending = col != _column || !model.isAscending();
		_column = col;
		// Committed before the rows move, so the edit lands on the row it was made in.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		model.sort(col, ascending);
	}

	/** Forgets the sorted column, so the next click sorts ascending (new data is unsorted). */
	public void reset(KTable table) {
		_column = -1;
		((KTableModel) table.getModel())._ascending = true;
	}
}
