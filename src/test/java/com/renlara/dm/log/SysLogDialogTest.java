/*
 * Tests the system log window by showing it on the event thread and polling until its refresh
 * button is enabled, which waitForRead takes as the end of a read. The second test closes the
 * chassis and clicks refresh, so the read gets no answer and the timeout must appear on the status
 * label.
 */
package com.renlara.dm.log;

import static org.junit.Assert.*;

import com.renlara.dm.dialogs.StandInDialogTest;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The system log window against the chassis stand-in's IGR data (nine log entries).
 */
public class SysLogDialogTest extends StandInDialogTest {

	SysLogDialog _dialog;

	/** Shows the window as ChassisIGR.viewLogs does and waits until it has read the log. */
	void show() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_dialog = new SysLogDialog(null, _session);
				_dialog.setSize(700, 500);
				_dialog.show();
			}
		});
		waitForRead();
	}

	void waitForRead() throws Exception {
		for (int i = 0; i < 100; i++) {
			final boolean[] done = new boolean[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The button state is read on the event thread, and a disabled button means a
					// read is still taken to be running.
					done[0] = _dialog._refresh.isEnabled();
				}
			});
			if (done[0])
				return;
			Thread.sleep(50);
		}
		// The wait gives up after 100 polls of 50 ms, about five seconds.
		fail("the log was not read");
	}

	@Test
	public void listsTheLogEntries() throws Exception {
		show();
		// Row 0 is entry number 1, and its columns are number, time, level and text.
		assertEquals(9, _dialog._model.getRowCount());
		assertEquals(Integer.valueOf(1), _dialog._model.getValueAt(0, 0));
		assertEquals("2025-12-12 08:26:41", _dialog._model.getValueAt(0, 1));
		assertEquals("notice", _dialog._model.getValueAt(0, 2));
		assertEquals("System startup, RenlaraOS 2.1.0 (build 2.1.0-118)", _dialog._model.getValueAt(0, 3));
		// Row 8 is the last of the nine entries.
		assertEquals("error", _dialog._model.getValueAt(8, 2));
		assertEquals("9 entries", _dialog._status.getText());
	}

	@Test
	public void refreshReportsADeviceThatDoesNotAnswer() throws Exception {
		show();
		// Only the chassis is closed and the session stays open, so the refresh runs but gets no
		// answer.
		_chassis.close();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// doClick runs the button's action as a user click would, on the event thread.
				_dialog._refresh.doClick();
			}
		});
		waitForRead();
		// The failure text replaces the entry count on the status label.
		assertEquals("Error reading the system log: timeout", _dialog._status.getText());
		assertEquals(9, _dialog._model.getRowCount()); // what was read before stays
	}
}
