/*
 * Exercises BridgeGroupPropertiesDialog in add and edit mode, then reads the agent and a
 * TsBridgingManager to check what was written. Modal calls such as showAddGroup, the port chooser
 * and okAction are queued with later so the test thread can wait for windows and answer messages,
 * and private widgets are reached by name through field. The show helpers store the dialog's
 * boolean result in _result, which awaitResult polls; null there means the dialog has not ended.
 * The last test runs ApplyTask directly with a Recorder to see its progress and status messages.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.renlara.mo.MOFactory;
import com.renlara.mo.TsBridgeGroup;
import com.renlara.mo.TsBridgingManager;
import com.renlara.storage.AbstractStatusDisplayer;
import com.renlara.storage.StatusMsg;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpString;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Adding and editing bridge groups through the properties dialog, against the stand-in's IGR data
 * (groups 1 and 3; group 1 on Ethernet 3/3 and InfiniBand 15/1, group 3 on 3/5 and 15/2).
 */
public class BridgeGroupPropertiesDialogTest extends StandInDialogTest {

	/**
	 * Shared with the dialog; group looks groups up in it, and tests refresh it to see what the
	 * agent now holds.
	 */
	TsBridgingManager _manager;
	BridgeGroupPropertiesDialog _dialog;
	/**
	 * Written by the queued show call when the dialog ends; a one-element array so the anonymous
	 * Runnables can assign it.
	 */
	final Boolean[] _result = new Boolean[1];

	@Before
	public void createDialog() throws Exception {
		_manager = MOFactory.createTsBridgingManager(_session);
		onEdt(new Runnable() {
			public void run() {
				_dialog = new BridgeGroupPropertiesDialog(new JDialog(), _manager);
			}
		});
	}

	/**
	 * showAddGroup blocks until the dialog closes, so it runs later and the test only waits until
	 * the window is on screen.
	 */
	void showAdd() throws Exception {
		later(new Runnable() {
			public void run() {
				_result[0] = Boolean.valueOf(_dialog.showAddGroup());
			}
		});
		waitUntilShowing(_dialog);
	}

	void showEdit(final TsBridgeGroup group) throws Exception {
		later(new Runnable() {
			public void run() {
				_result[0] = Boolean.valueOf(_dialog.showEditGroup(group));
			}
		});
		waitUntilShowing(_dialog);
	}

	void setText(final String fieldName, final String text) throws Exception {
		final JTextField f = (JTextField) field(_dialog, fieldName);
		onEdt(new Runnable() {
			public void run() {
				f.setText(text);
			}
		});
	}

	/**
	 * Opens the Ethernet (or InfiniBand) port chooser and selects the end named port; returns the ends
	 * it offered, the preselected one marked *.
	 */
	String choosePort(final boolean ethernet, final String port) throws Exception {
		later(new Runnable() {
			public void run() {
				if (ethernet)
					_dialog.chooseEnetPortAction();
				else
					_dialog.chooseIbPortAction();
			}
		});
		// The portDialog field is null until the queued action creates it, so it is polled up to
		// 100 times at 50 ms, about five seconds.
		for (int i = 0; i < 100 && field(_dialog, "portDialog") == null; i++)
			Thread.sleep(50);
		waitUntilShowing((JDialog) field(_dialog, "portDialog"));
		final JComboBox combo = (JComboBox) field(_dialog, ethernet ? "enPortCombo" : "ibPortCombo");
		// Filled on the event thread before the selection changes, so the entry marked * is the
		// one the dialog preselected.
		final StringBuffer offered = new StringBuffer();
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < combo.getItemCount(); i++)
					offered.append(combo.getSelectedIndex() == i ? " *" : " ").append(combo.getItemAt(i));
				// Selects the entry whose text equals port; if none does, the selection stays and
				// the assert below fails.
				for (int i = 0; i < combo.getItemCount(); i++)
					if (combo.getItemAt(i).toString().equals(port))
						combo.setSelectedIndex(i);
			}
		});
		assertEquals(port, combo.getSelectedItem().toString());
		return offered.toString().trim();
	}

	void editPort() {
		later(new Runnable() {
			public void run() {
				_dialog.editPortAction();
			}
		});
	}

	void ok() {
		later(new Runnable() {
			public void run() {
				_dialog.okAction();
			}
		});
	}

	/**
	 * Linear search by ID over the manager's current list; null when no group has that ID.
	 */
	TsBridgeGroup group(int id) {
		for (Iterator it = _manager.getBridgeGroups().iterator(); it.hasNext();) {
			TsBridgeGroup g = (TsBridgeGroup) it.next();
			if (g.getId() == id)
				return g;
		}
		return null;
	}

	/**
	 * Polls for about five seconds; the assertion fails if the dialog never returned.
	 */
	boolean awaitResult() throws Exception {
		for (int i = 0; i < 100 && _result[0] == null; i++)
			Thread.sleep(50);
		assertNotNull("the dialog did not end", _result[0]);
		return _result[0].booleanValue();
	}

	@Test
	public void addsAGroupThroughItsApplyTask() throws Exception {
		showAdd();
		assertEquals("2", ((JTextField) field(_dialog, "idField")).getText()); // the lowest free ID
		setText("nameField", "lab-vlan50");
		setText("prefixField", "192.168.50.0");
		setText("prefixLenField", "24");
		setText("enNextHopField", "192.168.50.254");
		choosePort(true, "3/1");
		setText("vlanField", "50");
		editPort();
		choosePort(false, "15/3");
		setText("pkeyField", "80:32");
		editPort();
		// Once editPort has accepted the chooser, the Ethernet field shows the port with its VLAN
		// tag.
		assertEquals("3/1, VLAN 50", ((JTextField) field(_dialog, "enPortField")).getText());
		ok();
		assertTrue(awaitResult());

		// Rereads the agent so that group(2) can find the group just added.
		_manager.refresh();
		TsBridgeGroup added = group(2);
		assertEquals("lab-vlan50", added.getName());
		assertEquals(InetAddress.getByName("192.168.50.0"), added.getSubnetPrefix().getAddress());
		assertEquals(24, added.getSubnetPrefix().getPrefixLength());
		assertEquals(InetAddress.getByName("192.168.50.254"), added.getEthernetNextHop());
		assertEquals(2, added.getLoopProtectionMethod());
		// 193 = 3*64+1 is port 3/1.
		assertEquals(193, added.getEthernetPort().getPortId().getIfIndex());
		assertEquals(50, added.getEthernetPort().getVlanTag());
		// 963 = 15*64+3 is port 15/3.
		assertEquals(963, added.getIbPort().getPortId().getIfIndex());
		// The P_Key text 80:32 becomes the two bytes 0x80 and 0x32.
		assertArrayEquals(new byte[] { (byte) 0x80, 0x32 }, added.getIbPort().getIbPkey());
		assertEquals(new SnmpInt(50), get("tsBridgeGroupEthernetVlanTag.2"));
	}

	@Test
	public void editsAGroup() throws Exception {
		showEdit(group(3));
		// In edit mode the ID cannot be changed.
		assertFalse(((JTextField) field(_dialog, "idField")).isEditable());
		setText("nameField", "vlan40-renamed");
		// its own ports are offered and preselected, those of group 1 (3/3, 15/1) are not
		assertEquals("none 3/1 3/2 3/4 *3/5 3/6 3/7 3/8", choosePort(true, "3/5"));
		assertEquals("40", ((JTextField) field(_dialog, "vlanField")).getText());
		editPort();
		// the InfiniBand port is taken off
		assertEquals("none *15/2 15/3 15/4 15/5 15/6 15/7 15/8 15/9 15/10 15/11 15/12", choosePort(false, "none"));
		editPort();
		ok();
		assertTrue(awaitResult());

		assertEquals(new SnmpString("vlan40-renamed"), get("tsBridgeGroupName.3"));
		// Choosing none clears the InfiniBand port, written as ifIndex 0; the Ethernet index 197 =
		// 3*64+5 is port 3/5.
		assertEquals(new SnmpInt(0), get("tsBridgeGroupIbIfIndex.3"));
		assertEquals(new SnmpInt(197), get("tsBridgeGroupEthernetIfIndex.3")); // kept
		assertEquals(new SnmpInt(40), get("tsBridgeGroupEthernetVlanTag.3"));
		assertNull(group(3).getIbPort());
	}

	@Test
	public void refusesABadIdOrName() throws Exception {
		showAdd();
		setText("idField", "0");
		ok();
		// 0 and 385 lie just outside 1 to 384 and give the same message.
		assertEquals("Invalid group ID, the value must be from 1 to 384.", message());
		setText("idField", "385");
		ok();
		assertEquals("Invalid group ID, the value must be from 1 to 384.", message());
		setText("idField", "384");
		// 21 characters, one over the 20 allowed.
		setText("nameField", "a-name-of-21-letters!");
		ok();
		assertEquals("Max length for bridge group name is 20 characters.", message());
		// After these refusals the dialog stays open, has returned nothing, and the manager still
		// holds its two groups.
		assertTrue(_dialog.isShowing());
		assertNull(_result[0]);
		assertEquals(2, _manager.getBridgeGroups().size());
	}

	@Test
	public void refusesABadVlanOrPKey() throws Exception {
		showAdd();
		choosePort(true, "3/1");
		setText("vlanField", "4095");
		editPort();
		assertEquals("Invalid VLAN, valid values are 0 - 4094", message());
		setText("vlanField", "-1");
		editPort();
		assertEquals("Invalid VLAN, valid values are 0 - 4094", message());
		assertTrue(((JDialog) field(_dialog, "portDialog")).isShowing()); // stays open to correct it
		setText("vlanField", "0");
		editPort();
		// A valid tag closes the port dialog; the field is awaited because editPort was queued.
		assertTrue(await(new Condition() {
			public boolean holds() {
				return ((JTextField) fieldOf("enPortField")).getText().equals("3/1, VLAN 0");
			}
		}));

		choosePort(false, "15/3");
		// A single byte here and three bytes below are both refused, and the InfiniBand field
		// keeps none.
		setText("pkeyField", "ff");
		editPort();
		assertEquals("Invalid P_Key", message());
		setText("pkeyField", "1:2:3");
		editPort();
		assertEquals("Invalid P_Key", message());
		assertEquals("none", ((JTextField) field(_dialog, "ibPortField")).getText());
	}

	@Test
	public void aFailedAddReachesTheStatusDisplayer() throws Exception {
		showAdd();
		setText("idField", "1"); // group 1 exists
		ok();
		// The agent's refusal reaches the user as the apply task's error text.
		assertEquals("Error adding bridge group: Bridge group 1 already exists.", message());
		assertTrue(_dialog.isShowing()); // left open to correct
		assertNull(_result[0]);
	}

	@Test
	public void theApplyTaskReportsProgressAndErrors() throws Exception {
		Recorder recorder = new Recorder();
		// ApplyTask is an inner class, so it is built on the dialog, and run is called on the test
		// thread to see its outcome directly.
		BridgeGroupPropertiesDialog.ApplyTask task = _dialog.new ApplyTask();
		// ID 1 already exists on the agent, so adding this group must fail.
		TsBridgeGroup group = _manager.createBridgeGroup(1, "again", group(1).getSubnetPrefix(),
			InetAddress.getByName("0.0.0.0"), InetAddress.getByName("0.0.0.0"), false, 2, false, 0, 0);
		task.init(group, 1); // add
		recorder.monitorProgress(task);
		task.run();
		// A failed task leaves progress at -1; the successful one below reaches 100.
		assertEquals(-1, task.getProgress());
		recorder.await();
		assertEquals(StatusMsg.ERROR, recorder.ended.getSeverity());
		assertEquals("Error adding bridge group: Bridge group 1 already exists.", recorder.ended.getText());
		// The displayer was set busy at the start and cleared at the end, in that order.
		assertEquals("[true, false]", recorder.busy.toString());

		recorder = new Recorder();
		task = _dialog.new ApplyTask();
		task.init(_manager.createBridgeGroup(9, "new", group.getSubnetPrefix(), group.getEthernetNextHop(),
			group.getIbNextHop(), false, 2, false, 0, 0), 1);
		recorder.monitorProgress(task);
		task.run();
		assertEquals(100, task.getProgress());
		recorder.await();
		assertEquals(StatusMsg.INFO, recorder.ended.getSeverity());
		assertEquals("Bridge group added.", recorder.ended.getText());
		assertNotNull(group(9));
	}

	/**
	 * field throws checked exceptions, which a Condition's holds cannot, so they are rethrown
	 * unchecked.
	 */
	Object fieldOf(String name) {
		try {
			return field(_dialog, name);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** A status displayer that keeps what it is told */
	static class Recorder extends AbstractStatusDisplayer {
		/**
		 * Each showBusy call appends its flag, so the order of busy and idle can be checked.
		 */
		Vector busy = new Vector();
		/**
		 * The test thread polls this in await, so it is volatile to see a write made on another
		 * thread.
		 */
		volatile StatusMsg ended;

		public void showBusy(boolean b) {
			busy.addElement(Boolean.valueOf(b));
		}

		public void showStatusMsg(StatusMsg msg) {
		}

		public void taskEnded(StatusMsg msg) {
			ended = msg;
		}

		public void clear() {
		}

		/**
		 * Waits about five seconds for taskEnded.
		 */
		void await() throws Exception {
			for (int i = 0; i < 100 && ended == null; i++)
				Thread.sleep(50);
			assertNotNull("the task's end was not shown", ended);
		}
	}
}
