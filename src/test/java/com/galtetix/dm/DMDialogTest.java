/*
 * Drives DMDialog panels (EditForm, EditTable, GraphTable) on the Swing event thread against a
 * chassis agent that StandIns serves on a free loopback port, and checks both what the widgets
 * show and what the agent holds afterwards. Class setup loads the project MIB plus a test MIB
 * compiled to a temporary file, then points Discover._Session at that agent. All tests share that
 * session and agent, so a test that adds rows must remove them again. show records the dialog so
 * the @After step can dispose it, and type, click and refused make the edits a user would make.
 */
package com.galtetix.dm;

import static org.junit.Assert.*;
import static stubs.StandIns.onEdt;
import static stubs.StandIns.waitFor;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.CheckBoxPanel;
import com.galtetix.lib.ui.FieldPanel;
import com.galtetix.lib.ui.RadioButtonPanel;
import com.renlara.dm.IfIndexEncoder;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.net.InetAddress;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * Device dialogs built as the Dialogs factories build them, against the chassis stand-in on a free
 * loopback port (data: src/test/resources/dialogs). Needs a display (Xvfb).
 */
public class DMDialogTest {

	/**
	 * Holds the test MIB source and the chassis data file the agent serves.
	 */
	static final String DIR = "src/test/resources/dialogs/";
	static ChassisStandIn _Chassis;
	static JFrame _Frame;
	DMDialog _dialog;

	@BeforeClass
	public static void start() throws Exception {
		Discover.loadMib();
		// objects of textual conventions the project's MIB lacks
		File dat = File.createTempFile("testmib", ".dat");
		// MibNode.main compiles the MIB source to the temporary file, which load then adds to the
		// tree already loaded; the file is deleted once read.
		MibNode.main(new String[] { DIR + "mib", dat.getPath() });
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dat));
		MibNode.load(in);
		in.close();
		dat.delete();
		// Port 0 lets the agent take a free port; the default session is then closed and
		// reconnected to that agent.
		_Chassis = StandIns.start(DIR + "chassis.txt", 0, InetAddress.getLoopbackAddress());
		Discover._Session.close();
		StandIns.connect(Discover._Session, _Chassis, 1);
		// Ports written in forms, such as "1.1", are turned into ifIndex values by this encoder.
		Discover._IfIndexIf = new IfIndexEncoder();
		_Frame = new JFrame();
	}

	@AfterClass
	public static void stop() {
		Discover._Session.close();
		Discover._IfIndexIf = null;
		_Chassis.close();
		_Frame.dispose();
	}

	@After
	public void close() throws Exception {
		// JUnit makes a new instance for each test, so _dialog is null unless show ran.
		if (_dialog != null)
			onEdt(() -> _dialog.dispose());
	}

	static SnmpVar agent(String name) throws SnmpException {
		// Reads straight from the agent, so assertions see what was sent and not what a form
		// shows.
		return Discover._Session.get(new SnmpOID(MibNode.parseName(name)));
	}

	/** setIndex, pack and show, as DialogListener does */
	void show(DMDialog d, int[] index) throws Exception {
		// Recorded before anything runs on the event thread, so close disposes the dialog even if
		// showing it fails.
		_dialog = d;
		onEdt(() -> {
			d.setIndex(index);
			d.pack();
			d.setVisible(true);
		});
	}

	static void click(DMPanel p, char button) throws Exception {
		onEdt(() -> p.getButton(button).doClick());
	}

	/** Types into a text field of a form */
	static void type(EditForm f, int i, String text) throws Exception {
		onEdt(() -> {
			f.setComponentText(i, text);
			JComponent c = f.getComponentAt(i);
			// set sends only components marked as changed, so setting the text alone would send
			// nothing; for a FieldPanel it is the inner text field that gets marked.
			f.setChanged(c instanceof FieldPanel ? ((FieldPanel) c).getField() : c);
		});
	}

	static String refused(EditForm f) throws Exception {
		// A one-element array, because the lambda cannot assign a local; it stays null when set
		// accepts every value.
		String[] msg = new String[1];
		onEdt(() -> {
			try {
				// Runs on the event thread as Apply would; a refusal comes back as the exception's
				// message.
				f.set();
			} catch (SnmpException ex) {
				msg[0] = ex.getMessage();
			}
		});
		return msg[0];
	}

	@Test
	public void formReadsAndApplySetsOnlyTheChangedFields() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		d.setTitle("System Info");
		// The "-" entry takes a slot without a variable, so sysName is component 2, sysLocation 3
		// and sysContact 4.
		String[] vars = { "sysDescr", "-", "sysName", "sysLocation", "sysContact", "tsSysGlobalEnableFtpServer",
				"tsSysGlobalAction" };
		EditForm p = new EditForm(vars);
		String[] prefixes = { "sys", "tsSysGlobal" };
		d.setAttr(p, "System", null, prefixes, "menu.edit.chassis.system", null);
		show(d, new int[] { 0 });
		// Values arrive asynchronously; sysName showing "sw1" marks the read as done.
		waitFor("values read", () -> "sw1".equals(p.getComponentText(2)));
		assertEquals("Test chassis", ((JLabel) p.getComponentAt(0)).getText());
		assertEquals("Location:", p.getLabel(3).getText());
		JCheckBox ftp = (JCheckBox) p.getComponentAt(5);
		assertEquals("EnableFtpServer", ftp.getText());
		assertTrue(ftp.isSelected());
		RadioButtonPanel action = (RadioButtonPanel) p.getComponentAt(6);
		assertEquals(0, action.getSelected()); // noAction

		// the contact changes on the device; the form must not write it back
		Discover._Session.set(new SnmpOID(MibNode.parseName("sysContact.0")), new SnmpString("noc"));
		// Only sysLocation is typed into; the contact was changed on the agent after the read, so
		// sending the form's old contact would overwrite "noc".
		type(p, 3, "rack 9");
		onEdt(() -> {
			// The checkbox starts selected, so one click clears it and it is written as 2; the
			// reboot button is written as 3.
			ftp.doClick();
			action.getButton("reboot").doClick();
		});
		// Apply sends the three changed values only; the form is then read again, which brings
		// "noc" into field 4 and clears the changed mark of field 3.
		click(p, 'A');
		assertEquals("rack 9", agent("sysLocation.0").toString());
		assertEquals(2, ((SnmpInt) agent("tsSysGlobalEnableFtpServer.0")).getValue());
		assertEquals(3, ((SnmpInt) agent("tsSysGlobalAction.0")).getValue());
		assertEquals("noc", agent("sysContact.0").toString());
		waitFor("read back", () -> "noc".equals(p.getComponentText(4)));
		assertFalse(p.isChanged(3));
	}

	@Test
	public void textBecomesTheVariablesTypeOrIsRefused() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		String[] vars = { "smNetPartitionConfigKey", "smNetPartitionConfigMemberPortNum", "tsSysNtpServerOne",
				"tsSysNtpDate", "testBitSet", "testIdList", "tsTrunkGroupPortMembers.1" };
		EditForm p = new EditForm(vars);
		d.setAttr(p, "Rules", null, new String[] { "smNetPartitionConfig", "tsSysNtp", "test" }, "rules", null);
		show(d, new int[] { 0 });
		// Field 1 reading "3" marks the read as done; component i shows variable i, and the last
		// variable names its instance, .1, itself.
		waitFor("values read", () -> "3".equals(p.getComponentText(1)));
		CheckBoxPanel bits = (CheckBoxPanel) p.getComponentAt(4);
		// 5: the bits of a and c
		assertTrue(bits.getButton(0).isSelected() && !bits.getButton(1).isSelected() && bits.getButton(2).isSelected());
		assertEquals("1, 2", p.getComponentText(5));
		DMPortSet ports = (DMPortSet) p.getComponentAt(6);
		assertEquals("1.1, 1.2", ports.getField().getText());

		// Every check runs before anything is sent: even with the key fixed to "ab" and the port
		// number to 7, the bad address stops the whole set, so the agent's key keeps its old
		// bytes.
		type(p, 0, "abc");
		assertEquals("smNetPartitionConfigKey: maximum bytes is 2", refused(p));
		type(p, 0, "ab");
		// 256 is past the range 0 to 255 and "2x" is not a number; both are refused.
		type(p, 1, "256");
		assertTrue(refused(p).endsWith("value must be from 0 to 255"));
		type(p, 1, "2x");
		assertNotNull(refused(p));
		type(p, 1, "7");
		type(p, 2, "10.1.1");
		assertTrue(refused(p).contains("invalid IP address"));
		// nothing was sent
		assertEquals(new SnmpString(new byte[] { 0x7f, (byte) 0xff }), agent("smNetPartitionConfigKey.0"));

		type(p, 2, "10.1.1.9");
		type(p, 3, "2025-02-03");
		// The id list "4, 200" becomes the two bytes 4 and 200.
		type(p, 5, "4, 200");
		onEdt(() -> {
			// The bits 0 and 2 already set (5) plus bit 1 give 7.
			bits.getButton(1).doClick(); // b on, a and c stay
			// parse has to run for the new text to reach the port set, and setChanged marks the
			// chooser itself rather than an inner field.
			ports.getField().setText("1.1, 2.3");
			ports.parse();
			p.setChanged(ports);
		});
		click(p, 'A');
		assertEquals(new SnmpString(new byte[] { 0x61, 0x62 }), agent("smNetPartitionConfigKey.0"));
		assertEquals(7, ((SnmpInt) agent("smNetPartitionConfigMemberPortNum.0")).getValue());
		assertEquals("10.1.1.9", agent("tsSysNtpServerOne.0").toString());
		assertEquals("2025-02-03", agent("tsSysNtpDate.0").toString());
		assertEquals(7, ((SnmpInt) agent("testBitSet.0")).getValue());
		assertEquals(new SnmpString(new byte[] { 4, (byte) 200 }), agent("testIdList.0"));
		// ifIndex 65 (1.1) and 131 (2.3): bits 65 and 131 of the port set
		byte[] set = ((SnmpString) agent("tsTrunkGroupPortMembers.1")).getValue();
		// One bit per ifIndex, counted from 1 at the top bit of byte 0: 65 is byte 8, mask 0x80
		// ((65 - 1) % 8 = 0), and 131 is byte 16, mask 0x20 ((131 - 1) % 8 = 2); 17 bytes are just
		// enough for bit 131. Here 65 = 1 * 64 + 1 and 131 = 2 * 64 + 3 for ports 1.1 and 2.3.
		assertEquals(17, set.length);
		assertEquals((byte) 0x80, set[8]);
		assertEquals(0x20, set[16]);
	}

	@Test
	public void tableWalksInsertsThroughTheFormAndDeletes() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		String[] vars = { "tsSysTrapRecvAddr", "tsSysTrapRecvVersion", "tsSysTrapRecvCommunity",
				"tsSysTrapRecvReceiveEvents" };
		EditTable p = new EditTable(vars);
		// setInsert uses row status 4 (createAndGo) and setDelete 6 (destroy), the SNMPv2
		// RowStatus values.
		d.setAttr(p, "Trap Receivers", "tsSysTrapRecv", "menu.traps.receivers");
		p.setInsert(4, "tsSysTrapRecvRowStatus");
		p.setDelete(6, "tsSysTrapRecvRowStatus");
		show(d, new int[] { 0 });
		// The walk is done when the status line counts two rows; rows are indexed by receiver
		// address, as the instance names below show.
		waitFor("walk", () -> "2 row(s)".equals(p._status.getText()));
		assertEquals("10.0.0.1", p.getValueAt(0, 0).toString());
		assertEquals("v2c", p.getValueAt(0, 1));
		assertEquals("false", p.getValueAt(1, 3));

		onEdt(() -> p._tableModel.setValueAt("priv", 1, 2));
		click(p, 'A');
		assertEquals("priv", agent("tsSysTrapRecvCommunity.10.0.0.2").toString());
		assertEquals("v1", p.getValueAt(1, 1)); // the other cells were not set
		assertEquals(1, ((SnmpInt) agent("tsSysTrapRecvVersion.10.0.0.2")).getValue());

		click(p, 'I');
		InsertForm f = p._insertDialog._form;
		assertEquals("Addr:", f.getLabel(0).getText());
		onEdt(() -> f.setComponentText(0, ""));
		// An empty Addr is refused in the form's own status line, and the dialog stays open.
		onEdt(() -> p._insertDialog._ok.doClick());
		assertEquals("Addr is required", f._status.getText());
		type(f, 0, "10.0.0.9");
		type(f, 2, "c9");
		// OK creates the row on the agent, closes the dialog and adds the row to the table.
		onEdt(() -> p._insertDialog._ok.doClick());
		waitFor("inserted", () -> p._data.size() == 3);
		assertFalse(p._insertDialog.isDisplayable());
		assertEquals(1, ((SnmpInt) agent("tsSysTrapRecvRowStatus.10.0.0.9")).getValue());
		assertEquals("c9", agent("tsSysTrapRecvCommunity.10.0.0.9").toString());

		onEdt(() -> {
			// Selects the row just added, index 2, before Delete.
			p._table.setRowSelectionInterval(2, 2);
			p.getButton('D').doClick();
		});
		assertEquals(2, p._data.size());
		// The row is gone from the agent, so reading one of its columns now gives type 5.
		assertEquals(5, agent("tsSysTrapRecvCommunity.10.0.0.9").getType()); // no such instance
	}

	@Test
	public void insertValidatesTheRowWithoutPreValidate() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		EditTable p = new EditTable(new String[] { "tsSysTrapRecvAddr", "tsSysTrapRecvCommunity" });
		d.setAttr(p, "Trap Receivers", "tsSysTrapRecv", "menu.traps.receivers");
		p.setInsert(5, "tsSysTrapRecvRowStatus"); // createAndWait
		p.setInsertValidate(1); // active
		show(d, new int[] { 0 });
		waitFor("walk", () -> "2 row(s)".equals(p._status.getText()));
		click(p, 'I');
		type(p._insertDialog._form, 0, "10.0.0.8");
		onEdt(() -> p._insertDialog._ok.doClick());
		SnmpOID status = new SnmpOID(MibNode.parseName("tsSysTrapRecvRowStatus.10.0.0.8"));
		// Right after OK the status already reads 1, so the set to active is sent within the
		// click.
		assertEquals(1, ((SnmpInt) Discover._Session.get(status)).getValue());
		waitFor("inserted", () -> p._data.size() == 3);
		// Setting 6 removes the row so later tests again find two rows.
		Discover._Session.set(status, new SnmpInt(6));
	}

	@Test
	public void aRefreshThatCannotBeSentEndsTheWalk() throws Exception {
		SnmpSession s = new SnmpSession();
		s.setAddress(InetAddress.getLoopbackAddress());
		s.setRemotePort(0); // nothing can be sent
		s.open();
		DMDialog d = new DMDialog(_Frame, s);
		EditTable p = new EditTable(new String[] { "tsSysTrapRecvAddr" });
		d.setAttr(p, "Trap Receivers", "tsSysTrapRecv", "menu.traps.receivers");
		show(d, new int[] { 0 });
		// Refresh starts a walk that cannot be sent; the checks below show the dialog ended it:
		// Refresh is back in place of Stop, the wait cursor is gone and the status line is red.
		onEdt(() -> p.getButton('R').doClick());
		onEdt(() -> {
			assertNotNull(p.getButton('R')); // not Stop
			assertEquals(Cursor.DEFAULT_CURSOR, d.getCursor().getType());
			assertEquals(Color.red, p._status.getForeground());
		});
		s.close();
	}

	@Test
	public void graphGivesTheRateFromTwoReadingsAndSysUpTime() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		GraphTable p = new GraphTable(new String[] { "ifHCInOctets", "ifInErrors" });
		d.setAttr(p, "Interface", "if", "menu.graph.port.interface");
		// 65 is the ifIndex of port 1.1.
		show(d, new int[] { 65 });
		// _sysUpTime is stored with each reading, so a positive value marks the first one.
		waitFor("first reading", () -> p._sysUpTime > 0);
		long upTime = p._sysUpTime;
		File more = File.createTempFile("counters", ".txt");
		FileWriter w = new FileWriter(more);
		w.write("ifHCInOctets.65 = 5000\nifInErrors.65 = 9\n");
		w.close();
		// Loading more values changes the two counters on the agent, and the next periodic reading
		// picks them up.
		_Chassis.load(more.getPath());
		more.delete();
		waitFor("second reading", () -> p._sysUpTime > upTime);
		// Timeticks are hundredths of a second; the cast applies to the difference before the
		// integer division, so 250 ticks give 2 seconds.
		int seconds = (int) (p._sysUpTime - upTime) / 100;
		Object[] octets = (Object[]) p._data.elementAt(0);
		Object[] errors = (Object[]) p._data.elementAt(1);
		assertEquals("HCInOctets", octets[0]);
		assertEquals("5000", octets[1].toString());
		assertEquals(4000.0, ((Double) octets[2]).doubleValue(), 0);
		// Column 1 holds the latest value, column 2 the increase since the first reading and
		// column 6 that increase per second: 4000 over 2 seconds gives 2000; errors rose by 4.
		assertEquals(4000.0 / seconds, ((Double) octets[6]).doubleValue(), 1e-9);
		assertEquals(4.0 / seconds, ((Double) errors[6]).doubleValue(), 1e-9);
	}

	@Test
	public void snmpErrorsMarkTheFieldAndTheStatusLine() throws Exception {
		// no such instance: that field only
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		EditForm form = new EditForm(new String[] { "sysName", "tsDevCardExtUsedMemory" });
		d.setAttr(form, "Mixed", null, new String[] { "sys", "tsDevCardExt" }, "mixed", null);
		show(d, new int[] { 0 });
		waitFor("values read", () -> "sw1".equals(form.getComponentText(0)));
		// The missing instance turns only its own label red, while sysName is still read.
		assertEquals(Color.red, form.getLabel(1).getForeground());
		assertNotEquals(Color.red, form.getLabel(0).getForeground());
		onEdt(() -> d.dispose());

		// an insert the agent refuses: a read-only column among the insert variables
		DMDialog d2 = new DMDialog(_Frame, Discover._Session);
		EditTable table = new EditTable(new String[] { "tsTrunkGroupId", "tsTrunkGroupName", "tsTrunkGroupIfIndex" });
		d2.setAttr(table, "Trunk Groups", "tsTrunkGroup", "ethernet.trunk.groups");
		// Passing every column makes the read-only IfIndex one of the insert variables.
		table.setInsert(4, "tsTrunkGroupRowStatus", table._vars);
		show(d2, new int[] { 0 });
		waitFor("walk", () -> "1 row(s)".equals(table._status.getText()));
		click(table, 'I');
		InsertForm f = table._insertDialog._form;
		DMPortChooser port = (DMPortChooser) f.getComponentAt(2);
		// 300 fails the range check before anything is sent; 2 passes it, and the agent then
		// refuses the IfIndex write, reported as the column name with the error and by a red label
		// on that field.
		type(f, 0, "300");
		type(f, 1, "tg2");
		onEdt(() -> {
			port.setText("1.1");
			f.setChanged(port);
			table._insertDialog._ok.doClick();
		});
		assertEquals("tsTrunkGroupId: value must be from 1 to 256", f._status.getText());
		type(f, 0, "2");
		onEdt(() -> table._insertDialog._ok.doClick());
		assertEquals("IfIndex: notWritable", f._status.getText());
		assertEquals(Color.red, f._status.getForeground());
		assertEquals(Color.red, f.getLabel(2).getForeground());
		assertNotEquals(Color.red, f.getLabel(1).getForeground());
		// After the refusal the dialog stays open and no row was made.
		assertTrue(table._insertDialog.isDisplayable());
		assertEquals(5, agent("tsTrunkGroupName.2").getType()); // nothing created
		onEdt(() -> table._insertDialog.dispose());
	}

	@Test
	public void setUseDisablesTheTabWhoseVariableIsMissing() throws Exception {
		DMDialog d = new DMDialog(_Frame, Discover._Session);
		EditForm card = new EditForm(new String[] { "tsDevCardAdminType" });
		d.setAttr(card, "Card", "tsDevCard", "menu.edit.card.card");
		EditForm inventory = new EditForm(new String[] { "tsDevCardExtUsedMemory" });
		inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
		d.setAttr(inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");
		show(d, new int[] { 1 });
		// At index 1 the Inventory tab is enabled.
		assertTrue(d._tabs.isEnabledAt(1));
		onEdt(() -> {
			d._tabs.setSelectedIndex(1);
			d.setIndex(new int[] { 2 });
		});
		// After setIndex to 2 the tab is disabled, and since it was the selected one the selection
		// falls back to tab 0.
		assertFalse(d._tabs.isEnabledAt(1));
		assertEquals(0, d._tabs.getSelectedIndex());
	}
}
