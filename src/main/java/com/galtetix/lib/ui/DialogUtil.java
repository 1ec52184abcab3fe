package com.galtetix.lib.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Layout helpers for the forms and the placing of dialogs.
 */
public class DialogUtil {

	private DialogUtil() {
	}

	/**
	 * Lays out row i as labels[i] in column 0 and values[i] in column 1. A null label leaves column
	 * 0 empty; a DialogSeparator spans both columns.
	 */
	public static void buildPanel(JComponent panel, JLabel[] labels, JComponent[] values) {
		if (!(panel.getLayout() instanceof GridBagLayout))
			panel.setLayout(new GridBagLayout());
		// labels must be at least as long as values; a separator row never reads its label.
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof DialogSeparator) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.weightx = 1.0;
				constrain(panel, values[i], gbc, 0, i, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
				continue;
			}
			if (labels[i] != null) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(2, 2, 2, 5);
				constrain(panel, labels[i], gbc, 0, i, GridBagConstraints.NONE, GridBagConstraints.EAST);
			}
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 0, 2, 2);
			// NONE keeps each value at its preferred size.
			constrain(panel, values[i], gbc, 1, i, GridBagConstraints.NONE, GridBagConstraints.WEST);
		}
	}

	/** Adds comp to the GridBagLayout container at cell (x,y) with the fill and anchor. */
	public static void constrain(Container container, Component comp, GridBagConstraints gbc, int x, int y,
			int fill, int anchor) {
		// gbc is overwritten; GridBagLayout copies the constraints on add, so one object can serve
		// several calls.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.fill = fill;
		gbc.anchor = anchor;
		container.add(comp, gbc);
	}

	/**
	 * The screen location of point p of component c, moved so that a window of the size fits on
	 * the screen.
	 */
	public static Point getPointOnScreen(Point p, Component c, Dimension size) {
		Point pt = new Point(p);
		SwingUtilities.convertPointToScreen(pt, c);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (pt.x + size.width > screen.width)
			pt.x = screen.width - size.width;
		if (pt.y + size.height > screen.height)
			pt.y = screen.height - size.height;
		// Clamped to 0 last, so an oversize window keeps its top-left corner on screen: on a
		// screen 1024 wide, a window 1200 wide gives -176, then 0.
		pt.x = Math.max(pt.x, 0);
		pt.y = Math.max(pt.y, 0);
		return pt;
	}
}
