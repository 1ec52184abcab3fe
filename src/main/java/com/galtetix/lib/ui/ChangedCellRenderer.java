package com.galtetix.lib.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the cells a KTableModel marks as edited in the change font, the others in the normal
 * font. The two fonts are single instances, so a component's font can be tested with ==.
 */
public class ChangedCellRenderer extends DefaultTableCellRenderer {
	static final Font _NormalFont = new Font("Dialog", Font.PLAIN, 12);
	static final Font _ChangeFont = _NormalFont.deriveFont(Font.BOLD);

	public static Font getNormalFont() {
		return _NormalFont;
	}

	public static Font getChangeFont() {
		return _ChangeFont;
	}

	public ChangedCellRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Sets the text and colours; the font is overridden below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean changed = false;
		if (table.getModel() instanceof KTableModel)
			changed = ((KTableModel) table.getModel()).isChanged(table.convertRowIndexToModel(row),
					table.convertColumnIndexToModel(column));
		// Set on every call, because this one component paints every cell.
		setFont(changed ? _ChangeFont : _NormalFont);
		return this;
	}
}
