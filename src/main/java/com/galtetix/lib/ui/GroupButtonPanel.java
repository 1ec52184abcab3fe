package com.galtetix.lib.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A grid of toggle buttons, the buttons being the direct children of the panel in order. A button
 * counts as changed while it shows ChangedCellRenderer's change font; setting the panel's font
 * sets the buttons' fonts, which clears the marks.
 */
public abstract class GroupButtonPanel extends JPanel {

	protected GroupButtonPanel(int cols) {
		// Rows grow as needed; cols under 1 become 1, since GridLayout refuses zero rows and zero
		// columns together.
		super(new GridLayout(0, Math.max(cols, 1)));
	}

	public JToggleButton getButton(int index) {
		// Every child must be a JToggleButton.
		return (JToggleButton) getComponent(index);
	}

	public void clearSelection() {
		for (int i = 0; i < getComponentCount(); i++)
			getButton(i).setSelected(false);
	}

	public boolean isChanged() {
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i).getFont() == ChangedCellRenderer.getChangeFont())
				return true;
		return false;
	}

	/** Listens to the item events of every button. */
	public void addChangeListener(ItemListener l) {
		// Buttons added later do not get the listener.
		for (int i = 0; i < getComponentCount(); i++)
			getButton(i).addItemListener(l);
	}

	public void setFont(Font f) {
		super.setFont(f);
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setFont(f);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);
	}
}
