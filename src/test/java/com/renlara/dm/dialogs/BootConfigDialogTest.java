/*
 * Opens BootConfigDialog, checks the row of the controller in slot 14 and the images its editor
 * offers, then sets the image that card boots next and applies it. The result is read back from
 * tsDevCardExtPrimaryImageSource on the agent for both slots.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpString;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The boot configuration dialog against the stand-in's IGR data (controllers in slots 1 and 14).
 */
public class BootConfigDialogTest extends StandInDialogTest {

	BootConfigDialog _dialog;

	@Test
	public void setsTheImageACardBootsNext() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog = new BootConfigDialog(null, _session);
			}
		});
		show(_dialog);
		// One row for each controller, slot 14 second; columns 2 and 4 hold the card's two image
		// names.
		assertEquals(2, _dialog.model.getRowCount());
		assertEquals("14", _dialog.model.getValueAt(1, 0));
		assertEquals("RenlaraOS-2.0.2-96.img", _dialog.model.getValueAt(1, 2));
		assertEquals("RenlaraOS-2.1.0-118.img", _dialog.model.getValueAt(1, 4));
		// the choice is one of the card's two images
		JComboBox images = (JComboBox) ((DefaultCellEditor) _dialog.table.getCellEditor(1, BootConfigDialog.PRIMARY_COL))
			.getComponent();
		assertEquals(2, images.getItemCount());
		assertEquals("RenlaraOS-2.1.0-118.img", images.getItemAt(0));
		assertEquals("RenlaraOS-2.0.2-96.img", images.getItemAt(1));
		// Edit and apply run together in one event-thread task, and the reads that follow expect
		// the set to be done by then.
		onEdt(new Runnable() {
			public void run() {
				_dialog.model.setValueAt("RenlaraOS-2.0.2-96.img", 1, BootConfigDialog.PRIMARY_COL);
				_dialog.apply();
			}
		});
		assertEquals(new SnmpString("RenlaraOS-2.0.2-96.img"), get("tsDevCardExtPrimaryImageSource.14"));
		// Slot 1's primary image is the same as before the apply.
		assertEquals(new SnmpString("RenlaraOS-2.1.0-118.img"), get("tsDevCardExtPrimaryImageSource.1"));
		assertEquals("RenlaraOS-2.0.2-96.img", _dialog.model.getValueAt(1, BootConfigDialog.PRIMARY_COL));
	}
}
