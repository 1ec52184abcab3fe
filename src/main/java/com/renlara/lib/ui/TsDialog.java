package com.renlara.lib.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base dialog: closing the window calls closeWindow() and the Escape key calls escapeAction(),
 * which subclasses override. By default both close the dialog.
 */
public class TsDialog extends JDialog {

	public TsDialog() {
		super();
		installHandlers();
	}

	public TsDialog(Frame owner) {
		super(owner);
		installHandlers();
	}

	public TsDialog(Dialog owner) {
		super(owner);
		installHandlers();
	}

	public TsDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		installHandlers();
	}

	private void installHandlers() {
		// The window system never closes the dialog itself, so every close box goes through
		// closeWindow(). An override that does not dispose keeps the dialog open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has the focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		getRootPane().getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				escapeAction();
			}
		});
	}

	/** The button pressed by Enter. */
	public void setDefaultButton(JButton button) {
		getRootPane().setDefaultButton(button);
	}

	/** Called on the Escape key; closes the window as its close box does. */
	public void escapeAction() {
		// Overriding closeWindow() alone changes both the close box and Escape.
		closeWindow();
	}

	/** Called when the window is being closed. */
	protected void closeWindow() {
		dispose();
	}
}
