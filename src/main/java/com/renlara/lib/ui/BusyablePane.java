package com.renlara.lib.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A content pane holding a panel. While busy it shows the wait cursor and a glass pane that takes
 * every mouse and key event, so the panel gets no input.
 */
public class BusyablePane extends JPanel {
	/**
	 * A transparent glass pane that is swapped into the root pane while busy.
	 */
	JPanel blocker = new JPanel();
	Component oldGlassPane;
	Component focusOwner;

	public BusyablePane(JPanel panel) {
		super(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		blocker.setOpaque(false);
		blocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// listeners make the glass pane the target of the events, which they then drop
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				e.consume();
			}
		};
		blocker.addMouseListener(mouse);
		blocker.addMouseMotionListener(mouse);
		blocker.addMouseWheelListener(mouse);
		blocker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				e.consume();
			}

			public void keyReleased(KeyEvent e) {
				e.consume();
			}

			public void keyTyped(KeyEvent e) {
				e.consume();
			}
		});
		// This makes Tab and the other traversal keys reach the key listener instead of moving
		// focus away.
		blocker.setFocusTraversalKeysEnabled(false);
	}

	/** May be called from any thread. */
	public void setBusy(final boolean busy) {
		if (!SwingUtilities.isEventDispatchThread()) {
			// The call returns before the change is made; successive calls keep their order on the
			// event queue.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setBusy(busy);
				}
			});
			return;
		}
		JRootPane root = getRootPane();
		// When the pane is not yet in a window, the request is dropped, not remembered.
		if (root == null)
			return;
		if (busy) {
			// When already busy, the saved glass pane and focus owner must not be overwritten with
			// the blocker's own.
			if (root.getGlassPane() == blocker)
				return;
			// The focus owner is saved before the blocker takes focus, so it can be given back
			// afterwards.
			focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			oldGlassPane = root.getGlassPane();
			root.setGlassPane(blocker);
			blocker.setVisible(true);
			blocker.requestFocusInWindow();
		} else if (root.getGlassPane() == blocker) {
			blocker.setVisible(false);
			root.setGlassPane(oldGlassPane);
			if (focusOwner != null)
				focusOwner.requestFocusInWindow();
			focusOwner = null;
		}
	}
}
