/*
 * Opens BridgingManagerDialog and checks how its table shows each bridge group, then removes a
 * group through removeAction and its confirmation. Confirmations are modal, so removeAction is
 * queued with later and answered from the test thread.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpNull;

import org.junit.Before;
import org.junit.Test;

/**
 * The bridging dialog against the stand-in's IGR data (groups 1 and 3).
 */
public class BridgingManagerDialogTest extends StandInDialogTest {

	BridgingManagerDialog _dialog;

	@Before
	public void showDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog = new BridgingManagerDialog(null, _session);
			}
		});
		show(_dialog);
	}

	@Test
	public void listsAndRemovesBridgeGroups() throws Exception {
		// Row 0 is group 1: the prefix shows as address/length, the Ethernet port as untagged and
		// the InfiniBand port with its P_Key.
		assertEquals(2, _dialog.model.getRowCount());
		assertEquals("1", _dialog.model.getValueAt(0, 0));
		assertEquals("lab-bridge", _dialog.model.getValueAt(0, 1));
		assertEquals("192.168.30.0/24", _dialog.model.getValueAt(0, 2));
		assertEquals("3/3, untagged", _dialog.model.getValueAt(0, 3));
		assertEquals("15/1, P_Key ff:ff", _dialog.model.getValueAt(0, 4));
		assertEquals("1", _dialog.model.getValueAt(0, 5));
		// Group 3 has no prefix, shown as auto-detect, and column 5 reads none where group 1 shows
		// 1.
		assertEquals("auto-detect", _dialog.model.getValueAt(1, 2));
		assertEquals("3/5, VLAN 40", _dialog.model.getValueAt(1, 3));
		assertEquals("none", _dialog.model.getValueAt(1, 5));

		onEdt(new Runnable() {
			public void run() {
				_dialog.table.setRowSelectionInterval(1, 1);
			}
		});
		later(new Runnable() {
			public void run() {
				_dialog.removeAction();
			}
		});
		// Yes confirms; the row count is awaited because the removal finishes after the answer.
		assertEquals("Remove bridge group 3 (vlan40)?", answer("Yes", null));
		assertTrue(await(new Condition() {
			public boolean holds() {
				return _dialog.model.getRowCount() == 1;
			}
		}));
		// The removed group's name reads back from the agent as SnmpNull.
		assertTrue(get("tsBridgeGroupName.3") instanceof SnmpNull);
		assertEquals("lab-bridge", _dialog.model.getValueAt(0, 1));
	}

	@Test
	public void removingAsksFirst() throws Exception {
		later(new Runnable() {
			public void run() {
				_dialog.removeAction();
			}
		});
		assertEquals("Select a bridge group first.", message());
		onEdt(new Runnable() {
			public void run() {
				_dialog.table.setRowSelectionInterval(0, 0);
			}
		});
		later(new Runnable() {
			public void run() {
				_dialog.removeAction();
			}
		});
		answer("No", null);
		// An empty event-thread task waits out the events queued before it, so a declined removal
		// would have run by now.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals(2, _dialog.model.getRowCount());
		assertFalse(get("tsBridgeGroupName.1") instanceof SnmpNull);
	}
}
