/*
 * Drives BackupConfigDialog through its name field and backupAction, then checks the status label,
 * any message shown and the file rows the agent holds. Each test gets a fresh dialog from
 * showDialog, built on the event thread and then shown.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpUnsignedInt;

import org.junit.Before;
import org.junit.Test;

/**
 * The backup dialog against the stand-in's IGR data (files 1 to 5).
 */
public class BackupConfigDialogTest extends StandInDialogTest {

	BackupConfigDialog _dialog;

	@Before
	public void showDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog = new BackupConfigDialog(null, _session);
			}
		});
		show(_dialog);
	}

	/**
	 * The name is set on the event thread, then backupAction is queued with later so the test
	 * thread stays free to read a modal message it may raise.
	 */
	void backUpTo(final String name) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog.nameField.setText(name);
			}
		});
		later(new Runnable() {
			public void run() {
				_dialog.backupAction();
			}
		});
	}

	@Test
	public void backsTheConfigurationUpToANewFile() throws Exception {
		backUpTo("backup-test.cfg");
		assertTrue(await(new Condition() {
			public boolean holds() {
				return _dialog.statusLabel.getText().equals("Backing up the configuration to backup-test.cfg: done.");
			}
		}));
		// Files 1 to 5 already exist, so the new file is expected at row 6.
		assertEquals(new SnmpString("backup-test.cfg"), get("tsFileName.6"));
		assertEquals(new SnmpInt(1), get("tsFileType.6")); // config
		assertTrue(((SnmpUnsignedInt) get("tsFileSize.6")).getValue() > 0);
	}

	@Test
	public void aRefusedBackupReachesTheDialog() throws Exception {
		// The agent refuses this name, and the failure shows both as a message and in the status
		// label.
		backUpTo("startup-config");
		assertEquals("Backing up the configuration to startup-config failed.", message());
		assertEquals("Backing up the configuration to startup-config failed.", _dialog.statusLabel.getText());
	}

	@Test
	public void refusesABadFileName() throws Exception {
		backUpTo("");
		assertEquals("Enter a file name.", message());
		backUpTo("my backup");
		assertEquals("A file name may not hold '/' or blanks.", message());
		// The status label is still a single blank, so neither bad name started a backup.
		assertEquals(" ", _dialog.statusLabel.getText());
	}
}
