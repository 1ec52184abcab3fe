/*
 * Lays out an optional title label and a separator in one GridBagLayout row; the separator takes
 * all spare width through weightx 1 and horizontal fill.
 */
package com.galtetix.lib.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A horizontal line across a form, with an optional title at its left.
 */
public class DialogSeparator extends JPanel {

	public DialogSeparator() {
		this(null);
	}

	public DialogSeparator(String title) {
		super(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 0, 2, 0);
		if (title != null) {
			// The gap of 5 applies only between the title and the line, and it is reset before the
			// separator is added.
			gbc.insets.right = 5;
			add(new JLabel(title), gbc);
			gbc.insets.right = 0;
		}
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(new JSeparator(), gbc);
	}
}
