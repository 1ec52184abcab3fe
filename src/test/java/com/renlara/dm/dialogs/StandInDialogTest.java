package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetAddress;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * What the dialog tests share: the chassis stand-in with the IGR data and a session to it, work on
 * the event thread, and the answer to the message boxes the dialogs show.
 */
public abstract class StandInDialogTest {

	protected ChassisStandIn _chassis;
	protected SnmpSession _session;

	@Before
	public void open() throws Exception {
		_chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		_session = StandIns.session(_chassis, 1, "private", 500);
	}

	@After
	public void close() throws Exception {
		// Disposes every window, including message boxes a failing test left open, so none is
		// still showing when the next test looks for its box. This happens before the session and
		// chassis close.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					windows[i].dispose();
			}
		});
		_session.close();
		_chassis.close();
	}

	/** An instance's value on the chassis, e.g. "tsSysNtpDate.0" */
	SnmpVar get(String instance) throws Exception {
		return _session.get(new SnmpOID(MibNode.parseName(instance)));
	}

	/**
	 * Returns once r has run on the event thread. It must not be called from the event thread
	 * itself.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** For work that opens a modal window, which would keep onEdt from returning */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Shows a dialog and waits until the event thread has handled its opening. */
	static void show(final Window w) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				w.setVisible(true);
			}
		});
		// setVisible can post further events. This empty run returns only once those queued before
		// it have run.
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	static void waitUntilShowing(Window w) throws Exception {
		for (int i = 0; i < 100 && !w.isShowing(); i++)
			Thread.sleep(50);
		assertTrue("window not shown", w.isShowing());
	}

	/**
	 * Waits for a message box, answers it with value (and input, for an input box) and returns its
	 * message.
	 */
	static String answer(final Object value, final Object input) throws Exception {
		// Polls up to 100 times, 50 ms apart, so the box has about five seconds to appear.
		for (int i = 0; i < 100; i++) {
			// A one-element array carries the pane out of the anonymous Runnable, whose captured
			// locals must be final.
			final JOptionPane[] pane = new JOptionPane[1];
			onEdt(new Runnable() {
				public void run() {
					Window[] windows = Window.getWindows();
					// The first showing dialog that holds a JOptionPane is taken.
					for (int w = 0; w < windows.length && pane[0] == null; w++)
						if (windows[w] instanceof JDialog && windows[w].isShowing())
							pane[0] = findPane(((JDialog) windows[w]).getContentPane());
				}
			});
			if (pane[0] != null) {
				onEdt(new Runnable() {
					public void run() {
						// The input goes in before the value, since setting the value closes the
						// box.
						if (input != null)
							pane[0].setInputValue(input);
						pane[0].setValue(value);
					}
				});
				return String.valueOf(pane[0].getMessage());
			}
			Thread.sleep(50);
		}
		fail("no message box");
		return null;
	}

	/** Waits for an error or information box, closes it and returns its message. */
	static String message() throws Exception {
		// OK_OPTION closes an error or information box as its OK button would.
		return answer(Integer.valueOf(JOptionPane.OK_OPTION), null);
	}

	/**
	 * Searches c's children depth first, and returns null when no JOptionPane is among them.
	 */
	static JOptionPane findPane(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JOptionPane)
				return (JOptionPane) children[i];
			if (children[i] instanceof Container) {
				JOptionPane pane = findPane((Container) children[i]);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}

	/** A private field of a dialog */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits until the event thread has run what is queued and returns whether cond holds then. */
	static boolean await(Condition cond) throws Exception {
		// Same polling as answer, about five seconds at most. cond is read on the event thread,
		// where the Swing state it reads belongs.
		for (int i = 0; i < 100; i++) {
			final boolean[] holds = new boolean[1];
			final Condition c = cond;
			onEdt(new Runnable() {
				public void run() {
					holds[0] = c.holds();
				}
			});
			if (holds[0])
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	interface Condition {
		boolean holds();
	}
}
