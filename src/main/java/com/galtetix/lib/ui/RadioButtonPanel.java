package com.galtetix.lib.ui;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * One radio button per label, cols to a row, at most one selected.
 */
public class RadioButtonPanel extends GroupButtonPanel {
	ButtonGroup _group = new ButtonGroup();

	public RadioButtonPanel(String[] labels, int cols) {
		super(cols);
		for (int i = 0; i < labels.length; i++) {
			JRadioButton b = new JRadioButton(labels[i]);
			_group.add(b);
			add(b);
		}
	}

	/** The button with this label, null if none. */
	public JRadioButton getButton(String label) {
		// Matching is exact and case-sensitive. With duplicate labels, the first button in
		// component order is returned.
		for (int i = 0; i < getComponentCount(); i++)
			if (getButton(i).getText().equals(label))
				return (JRadioButton) getButton(i);
		return null;
	}

	/** Index of the selected button, -1 for none. */
	public int getSelected() {
		// The group allows at most one selected button, so the first selected one found is the
		// selection.
		for (int i = 0; i < getComponentCount(); i++)
			if (getButton(i).isSelected())
				return i;
		return -1;
	}

	public void clearSelection() {
		// a grouped button cannot be deselected by itself
		_group.clearSelection();
	}
}
