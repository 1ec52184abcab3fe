/*
 * The cell's value reaches a text field as its string. When editing stops, the text is parsed
 * against the open device's interfaces. A failure beeps, shows the parse message as the field's
 * tooltip and keeps the editor open, while success hands the parsed PortSet back as the cell's
 * value.
 */
package com.galtetix.dm;

import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.ui.ChangedCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits a PortSet cell as port names separated by commas. An edit naming a port the device lacks
 * is not accepted.
 */
public class DMPortSetCellEditor extends DefaultCellEditor {

	/**
	 * Set by the last successful stop; a cancelled edit leaves it as it was.
	 */
	PortSet _value;

	public DMPortSetCellEditor() {
		super(new JTextField());
		JTextField f = (JTextField) getComponent();
		f.setBorder(BorderFactory.createLineBorder(Color.black));
		f.setFont(ChangedCellRenderer.getChangeFont());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// A null cell edits as an empty field.
		return super.getTableCellEditorComponent(table, value == null ? "" : value.toString(), isSelected, row,
				column);
	}

	public boolean stopCellEditing() {
		try {
			_value = new PortSet(((JTextField) getComponent()).getText(), Discover._IfIndexIf);
		} catch (NumberFormatException ex) {
			Toolkit.getDefaultToolkit().beep();
			((JTextField) getComponent()).setToolTipText(ex.getMessage());
			return false;
		}
		return super.stopCellEditing();
	}

	public Object getCellEditorValue() {
		return _value;
	}
}
