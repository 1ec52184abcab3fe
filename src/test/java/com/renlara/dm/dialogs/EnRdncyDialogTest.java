/*
 * Tests the IP redundancy dialog by editing its table model on the event thread, calling apply,
 * and reading the values back from the chassis over SNMP. The superclass @Before opens the session
 * before showDialog runs, so each test gets a new dialog on a live session. The validation test
 * queues apply with later and closes the resulting error box with message.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;

import org.junit.Before;
import org.junit.Test;

/**
 * The IP redundancy dialog against the stand-in's IGR data (interfaces 3/1 and 3/2).
 */
public class EnRdncyDialogTest extends StandInDialogTest {

	EnRdncyDialog _dialog;

	@Before
	public void showDialog() throws Exception {
		// The dialog is a Swing component, so it is built on the event thread, and the test waits
		// until it exists.
		onEdt(new Runnable() {
			public void run() {
				_dialog = new EnRdncyDialog(null, _session);
			}
		});
		show(_dialog);
	}

	@Test
	public void changesTheBackupAddressAndPriority() throws Exception {
		assertEquals(2, _dialog.model.getRowCount());
		assertEquals("3/1", _dialog.model.getValueAt(0, 0));
		assertEquals("192.168.10.2", _dialog.model.getValueAt(0, 1));
		assertEquals("100", _dialog.model.getValueAt(0, 2));
		onEdt(new Runnable() {
			public void run() {
				_dialog.model.setValueAt("192.168.10.3", 0, 1);
				_dialog.model.setValueAt("120", 0, 2);
				_dialog.apply();
			}
		});
		// Row 0 writes to instance suffix 193 and row 1 to 194, and row 1's priority keeps its
		// value 50.
		assertEquals(new SnmpIpAddress("192.168.10.3"), get("tsIpRedundancyBackupAddr.193"));
		assertEquals(new SnmpInt(120), get("tsIpRedundancyPriority.193"));
		assertEquals(new SnmpInt(50), get("tsIpRedundancyPriority.194"));
		// After apply the model still shows the applied value, so apply does not revert the edited
		// row.
		assertEquals("120", _dialog.model.getValueAt(0, 2));
	}

	@Test
	public void refusesABadAddressOrPriority() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog.model.setValueAt("120", 0, 2);
				_dialog.model.setValueAt("192.168.20", 1, 1);
			}
		});
		// apply shows a modal error box here, so it is queued rather than waited for, and message
		// closes the box.
		later(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		// Row 0's priority edit is valid, but the bad address in row 1 stops apply before anything
		// is written, as the final assertion shows.
		assertEquals("Invalid backup address of interface 3/2.", message());
		onEdt(new Runnable() {
			public void run() {
				_dialog.model.setValueAt("192.168.20.2", 1, 1);
				_dialog.model.setValueAt("high", 1, 2);
			}
		});
		later(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		// With the address fixed, apply reaches the priority check next.
		assertEquals("Invalid priority of interface 3/2, the value must be an integer of 0 or more.", message());
		assertEquals(new SnmpInt(100), get("tsIpRedundancyPriority.193")); // nothing is set
	}
}
