package com.galtetix.lib.ui;

import javax.swing.JCheckBox;

import com.galtetix.lib.util.Array;

/**
 * One check box per label, cols to a row.
 */
public class CheckBoxPanel extends GroupButtonPanel {

	public CheckBoxPanel(String[] labels, int cols) {
		super(cols);
		for (int i = 0; i < labels.length; i++)
			add(new JCheckBox(labels[i]));
	}

	/** Indexes (Integer) of the checked boxes, in order. */
	public Array getSelectedList() {
		Array list = new Array();
		// Index i is label i, because the boxes are the only children and were added in label
		// order.
		for (int i = 0; i < getComponentCount(); i++)
			if (getButton(i).isSelected())
				list.addElement(Integer.valueOf(i));
		return list;
	}
}
