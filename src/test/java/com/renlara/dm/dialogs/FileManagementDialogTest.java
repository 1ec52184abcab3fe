/*
 * Tests the file management dialog's copy and delete actions. Each action asks for input in a
 * message box, runs the file action, and reports how it ended on the status line. Actions start
 * with later because they open modal boxes, answer fills in and closes each box, and awaitStatus
 * polls on the event thread until the status label shows the expected text before the table is
 * checked. select and rowOf find rows of the table model by index and by file name.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The file management dialog against the stand-in's IGR data (five files, startup-config first).
 */
public class FileManagementDialogTest extends StandInDialogTest {

	FileManagementDialog _dialog;

	@Before
	public void showDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog = new FileManagementDialog(null, _session);
			}
		});
		show(_dialog);
	}

	/**
	 * Selects exactly one row through the table itself, so the actions see it as the current
	 * selection.
	 */
	void select(final int row) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog.table.setRowSelectionInterval(row, row);
			}
		});
	}

	/**
	 * A linear search over column 0 of the model that returns -1 when no row has the name, which
	 * the delete check relies on.
	 */
	int rowOf(String name) {
		for (int r = 0; r < _dialog.model.getRowCount(); r++)
			if (_dialog.model.getValueAt(r, 0).equals(name))
				return r;
		return -1;
	}

	// Waits until the file action has ended and the status line shows its end
	void awaitStatus(final String text) throws Exception {
		assertTrue("status: " + _dialog.statusLabel.getText(), await(new Condition() {
			public boolean holds() {
				return _dialog.statusLabel.getText().equals(text);
			}
		}));
	}

	@Test
	public void copiesAndDeletesAFile() throws Exception {
		assertEquals(5, _dialog.model.getRowCount());
		assertEquals("startup-config", _dialog.model.getValueAt(0, 0));
		assertEquals("config", _dialog.model.getValueAt(0, 1));
		assertEquals("18432", _dialog.model.getValueAt(0, 2));

		select(0);
		later(new Runnable() {
			public void run() {
				_dialog.copyAction();
			}
		});
		// Integer 0 is JOptionPane.OK_OPTION, so the input box is accepted with the new name, and
		// the row count goes from 5 to 6.
		assertEquals("Copy startup-config to the new file:", answer(Integer.valueOf(0), "startup-config.bak"));
		awaitStatus("Copying startup-config to startup-config.bak: done.");
		// The copy's row is found by name, with no assumed position, and its type and size must
		// match source row 0.
		int copy = rowOf("startup-config.bak");
		assertEquals(6, _dialog.model.getRowCount());
		assertEquals("config", _dialog.model.getValueAt(copy, 1));
		assertEquals("18432", _dialog.model.getValueAt(copy, 2));

		select(copy);
		later(new Runnable() {
			public void run() {
				_dialog.deleteAction();
			}
		});
		// The confirmation box is answered with the "Yes" option object rather than an index.
		assertEquals("Delete startup-config.bak from the chassis?", answer("Yes", null));
		awaitStatus("Deleting startup-config.bak: done.");
		assertEquals(-1, rowOf("startup-config.bak"));
		assertEquals(5, _dialog.model.getRowCount());
	}

	@Test
	public void aFailedCopyReachesTheStatusLineAndAMessage() throws Exception {
		select(0);
		later(new Runnable() {
			public void run() {
				_dialog.copyAction();
			}
		});
		answer(Integer.valueOf(0), "syslog"); // a file of that name exists: the chassis refuses
		// A refused copy shows the same text in a message box and on the status line, and adds no
		// row.
		assertEquals("Copying startup-config to syslog failed.", message());
		assertEquals("Copying startup-config to syslog failed.", _dialog.statusLabel.getText());
		assertEquals(5, _dialog.model.getRowCount());
	}

	@Test
	public void refusesABadNewNameOrNoSelection() throws Exception {
		// With no row selected, copyAction stops before asking for a name.
		later(new Runnable() {
			public void run() {
				_dialog.copyAction();
			}
		});
		assertEquals("Select a file first.", message());
		select(1);
		later(new Runnable() {
			public void run() {
				_dialog.copyAction();
			}
		});
		// A name containing '/' is rejected only after the input box is answered.
		answer(Integer.valueOf(0), "images/new.img");
		assertEquals("A file name may not hold '/' or blanks.", message());
		later(new Runnable() {
			public void run() {
				_dialog.copyAction();
			}
		});
		// This name has 65 characters, one more than the limit of 64.
		answer(Integer.valueOf(0), "12345678901234567890123456789012345678901234567890123456789012345");
		assertEquals("Max length for a file name is 64 characters.", message());
		// None of the three refused attempts added a row.
		assertEquals(5, _dialog.model.getRowCount());
	}
}
