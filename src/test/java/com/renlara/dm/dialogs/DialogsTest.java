/*
 * Opens device dialogs the way the menus and popups do, through DialogListener, and checks their
 * tables, forms and the SNMP sets that reach an agent loaded from igr.txt. start loads the MIB,
 * installs a ChassisIGR as both Discover._root and Discover._IfIndexIf, which port naming reads,
 * and shows one DeviceManager for the whole class. Before each test, open starts a new agent,
 * points Discover._Session at it and has DialogsTestAccess open dialogs from Dialogs; afterwards
 * close closes every dialog and the agent. UI work goes through onEdt, and waitFor polls for
 * results that arrive from background reads.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;
import static stubs.StandIns.onEdt;
import static stubs.StandIns.waitFor;

import com.galtetix.dm.DMDialog;
import com.galtetix.dm.DMPanel;
import com.galtetix.dm.DMPortChooser;
import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.DialogListener;
import com.galtetix.dm.DialogsTestAccess;
import com.galtetix.dm.Discover;
import com.galtetix.dm.EditForm;
import com.galtetix.dm.EditTable;
import com.galtetix.dm.GraphTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.FieldPanel;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.RadioButtonPanel;
import com.galtetix.lib.util.Array;
import com.renlara.dm.ChassisIGR;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The device dialogs opened as the menus and the element popups open them (DialogListener over
 * Dialogs), against the chassis stand-in of an IGR (stubs/devices/igr.txt) on a free loopback port.
 * Needs a display (Xvfb).
 */
public class DialogsTest {

	/**
	 * One DeviceManager, built and disposed on the event thread, serves every test.
	 */
	static DeviceManager _Dm;
	/**
	 * A new agent for each test, so writes from one test do not carry into the next.
	 */
	ChassisStandIn _chassis;

	@BeforeClass
	public static void start() throws Exception {
		Discover.loadMib();
		// the chassis the dialogs name ports through
		Discover._root = new ChassisIGR();
		// Port names such as 3.1 are resolved through _IfIndexIf, so it must be set before any
		// dialog opens.
		Discover._IfIndexIf = Discover._root;
		onEdt(() -> {
			_Dm = new DeviceManager(null);
			_Dm.setVisible(true);
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		// Cleared so that later test classes do not find this chassis.
		Discover._root = null;
		Discover._IfIndexIf = null;
		onEdt(() -> _Dm.dispose());
	}

	@Before
	public void open() throws Exception {
		// Port 0 lets the agent take a free loopback port.
		_chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		// The session of the previous test is closed before it is connected to the new agent.
		Discover._Session.close();
		StandIns.connect(Discover._Session, _chassis, 1);
		// Menu actions open the dialogs of Dialogs; theTcaHealthStatusHasNoFans switches to
		// TcaDialogs.
		DialogsTestAccess.use(_Dm, Dialogs.class);
	}

	@After
	public void close() throws Exception {
		onEdt(() -> DialogsTestAccess.closeAll());
		_chassis.close();
	}

	/** The dialog of a menu item */
	static DMDialog menu(String method) throws Exception {
		// The dialog is looked up by its method name after the action runs.
		onEdt(() -> DialogListener.getInstance().dialogAction(method));
		return DialogsTestAccess.opened(method);
	}

	/** The dialog of an element's popup, for the element's index */
	static DMDialog element(String method, int index) throws Exception {
		DMDialog[] d = new DMDialog[1];
		// An array element so the lambda can hand back the dialog that was opened.
		onEdt(() -> d[0] = DialogListener.getInstance().dialogAction(method, new int[] { index }));
		return d[0];
	}

	/** The panel of a tab, shown */
	static DMPanel tab(DMDialog d, int i) throws Exception {
		// A dialog with a single panel has no tab pane, so the selection is skipped and only the
		// panel is returned.
		if (DialogsTestAccess.tabs(d) != null)
			onEdt(() -> DialogsTestAccess.tabs(d).setSelectedIndex(i));
		return (DMPanel) d._tabPanels.elementAt(i);
	}

	/** Waits for n rows, read (Refresh is "Stop" during a walk) */
	static void rows(EditTable t, int n) throws Exception {
		// A matching count alone could be seen in the middle of a walk; requiring the R button
		// means the walk is over.
		waitFor(n + " rows", () -> t.getTableSize() == n && t.getButton('R') != null);
	}

	static void click(DMPanel p, char button) throws Exception {
		onEdt(() -> p.getButton(button).doClick());
	}

	/** The insert form of a table, opened by its Insert button */
	static InsertForm insert(EditTable t) throws Exception {
		click(t, 'I');
		return DialogsTestAccess.insertForm(t);
	}

	static void type(EditForm f, int i, String text) throws Exception {
		onEdt(() -> {
			JComponent c = f.getComponentAt(i);
			if (c instanceof DMPortChooser)
				((DMPortChooser) c).setText(text);
			else
				f.setComponentText(i, text);
			// Marks the edited widget changed, unwrapping a FieldPanel to its inner field, so the
			// form sends it on OK.
			f.setChanged(c instanceof FieldPanel ? ((FieldPanel) c).getField() : c);
		});
	}

	static void ok(EditTable t) throws Exception {
		onEdt(() -> DialogsTestAccess.ok(t));
	}

	static SnmpVar agent(String name) throws SnmpException {
		// Reads straight from the agent, not from a dialog, to check what was set.
		return Discover._Session.get(new SnmpOID(MibNode.parseName(name)));
	}

	/** Loads more data into the stand-in */
	void load(String lines) throws Exception {
		// The lines go through a temporary file because the agent loads data by path; the file is
		// deleted once loaded.
		File more = File.createTempFile("data", ".txt");
		FileWriter w = new FileWriter(more);
		w.write(lines);
		w.close();
		_chassis.load(more.getPath());
		more.delete();
	}

	@Test
	public void theMenuOpensTheHealthStatusAndItsSummaryCounts() throws Exception {
		DMDialog d = menu("editHealthStatus");
		assertEquals("Health Status", d.getTitle());
		assertTrue(d.isShowing());
		HealthSummaryPanel p = (HealthSummaryPanel) d._tabPanels.elementAt(0);
		waitFor("summary", () -> "4 up".equals(p._lines[1].getText()));
		assertEquals("2 up", p._lines[0].getText());
		assertEquals("6 normal", p._lines[2].getText());
		assertEquals(Color.black, p._lines[1].getForeground());

		load("tsDevFanOperStatus.2 = failure\ntsDevSensorOperCode.3.1 = tempAlarm\n");
		click(p, 'R');
		waitFor("read again", () -> "3 up, 1 failure".equals(p._lines[1].getText()));
		// A line with a failure turns red; a line with none stays black.
		assertEquals(Color.red, p._lines[1].getForeground());
		assertEquals("5 normal, 1 tempAlarm", p._lines[2].getText());
		assertEquals(Color.black, p._lines[0].getForeground());
	}

	@Test
	public void aSelectionOfSeveralPortsSharesOneDialog() throws Exception {
		Array ports = new Array();
		// 193 and 194 are ports 3.1 and 3.2 (3*64+1 and 3*64+2).
		ports.addElement(new int[] { 193 });
		ports.addElement(new int[] { 194 });
		onEdt(() -> DialogListener.getInstance().dialogAction("editPort", ports, true));
		DMDialog d = DialogsTestAccess.openedMultiple("editPort");
		// the address and bridging tables are of one port only
		assertEquals(1, d._tabPanels.size());
		EditEthernetPort p = (EditEthernetPort) d._tabPanels.elementAt(0);
		waitFor("rows", () -> "2 row(s)".equals(DialogsTestAccess.status(p)));
		KTable t = DialogsTestAccess.table(p);
		assertEquals("3.1", t.getValueAt(0, 0));
		assertEquals("3.2", t.getValueAt(1, 0));
		assertEquals("3/2", t.getValueAt(1, 2).toString()); // Name

		// Only row 1 changes, so Apply sets ifAdminStatus.194 to 2 and leaves 193 at 1.
		onEdt(() -> t.setValueAt("down", 1, 3)); // AdminStatus of 3.2
		click(p, 'A');
		assertEquals(2, ((SnmpInt) agent("ifAdminStatus.194")).getValue());
		assertEquals(1, ((SnmpInt) agent("ifAdminStatus.193")).getValue());
	}

	@Test
	public void aCardsGraphHasAColumnForEachEthernetPortAndPolls() throws Exception {
		// Index 3 is the card; the table has a first column plus one per Ethernet port, 9 for
		// eight ports.
		DMDialog d = element("graphCardEthernet", 3);
		assertTrue(d instanceof EnetCardDMDialog);
		GraphCardTable p = (GraphCardTable) d._tabPanels.elementAt(0);
		waitFor("first reading", () -> DialogsTestAccess.sysUpTime(p) > 0);
		KTable t = DialogsTestAccess.table(p);
		assertEquals(9, t.getColumnCount());
		assertEquals("Port 3.1", t.getColumnName(1));
		assertEquals("Port 3.8", t.getColumnName(8));
		assertEquals("882140", t.getValueAt(0, 1).toString()); // InReceives of 3.1
		long first = DialogsTestAccess.sysUpTime(p);
		// Polling shows as sysUpTime advancing between readings.
		waitFor("next reading", () -> DialogsTestAccess.sysUpTime(p) > first);
	}

	@Test
	public void aReadOnlyTableRefusesEditsButAddsAndDeletesThePortsAddresses() throws Exception {
		DMDialog d = element("editPort", 193);
		ReadOnlyTable p = (ReadOnlyTable) tab(d, 1);
		rows(p, 1);
		KTable t = DialogsTestAccess.table(p);
		// No cell of the read-only table is editable, and it has no Apply button.
		for (int c = 0; c < t.getColumnCount(); c++)
			assertFalse(t.isCellEditable(0, c));
		assertNull(p.getButton('A'));

		// fields: IfIndex, Addr, Netmask, BcastAddrFormat, Type
		InsertForm f = insert(p);
		assertTrue(f instanceof InsertPortAddr);
		// The port chooser is preset to the dialog's port 3.1 and disabled.
		DMPortChooser port = (DMPortChooser) f.getComponentAt(0);
		assertEquals("3.1", port.getText());
		assertFalse(port.isEnabled());
		type(f, 1, "192.168.10.9");
		type(f, 2, "255.255.255.0");
		ok(p);
		rows(p, 2);
		// The row's index is ifIndex 193 followed by the four address octets.
		assertEquals(1, ((SnmpInt) agent("tsIpAddrRowStatus.193.192.168.10.9")).getValue());
		assertEquals("255.255.255.0", agent("tsIpAddrNetmask.193.192.168.10.9").toString());

		onEdt(() -> {
			t.setRowSelectionInterval(1, 1);
			p.getButton('D').doClick();
		});
		// Deleting the selected new row removes it from the agent.
		assertEquals(5, agent("tsIpAddrRowStatus.193.192.168.10.9").getType()); // no such instance
	}

	@Test
	public void theSubnetManagerInsertMakesTheIndexOfThePrefixOctets() throws Exception {
		DMDialog d = menu("editSubnetManager");
		EditTable p = (EditTable) tab(d, 0);
		rows(p, 1);
		// fields: SubnetPrefix, Priority, SMKey, LMC
		InsertForm f = insert(p);
		assertEquals("fe:80:00:00:00:00:00:00", f.getComponentText(0));
		// A non-hex octet is refused with the field's format hint.
		type(f, 0, "fe:80:0:0:0:0:0:zz");
		ok(p);
		assertEquals("SubnetPrefix: 8 octets in hex, e.g. fe:80:00:00:00:00:00:00", DialogsTestAccess.status(f));

		type(f, 0, "fe:80:0:0:0:0:0:1");
		type(f, 1, "5");
		ok(p);
		rows(p, 2);
		// The prefix fe:80:0:0:0:0:0:1 becomes the index 254.128.0.0.0.0.0.1, since 0xfe = 254 and
		// 0x80 = 128.
		assertEquals(5, ((SnmpInt) agent("smConfigPriority.254.128.0.0.0.0.0.1")).getValue());
		assertEquals(1, ((SnmpInt) agent("smConfigStatus.254.128.0.0.0.0.0.1")).getValue());
	}

	@Test
	public void aUserIsInsertedUnderTheOctetsOfItsName() throws Exception {
		EditTable p = (EditTable) menu("editUsers")._tabPanels.elementAt(0);
		rows(p, 3);
		InsertForm f = insert(p);
		type(f, 0, "alice");
		ok(p);
		rows(p, 4);
		// The user's index is its name in ASCII: a = 97, l = 108, i = 105, c = 99, e = 101.
		assertEquals(1, ((SnmpInt) agent("tsSysUserRowStatus.97.108.105.99.101")).getValue());
		assertEquals("alice", p.getValueAt(3, 0).toString());
	}

	@Test
	public void theManagementPortsOpenOnTheTabOfThePort() throws Exception {
		MgmtPortsDialog d = (MgmtPortsDialog) element("editPortManagementEthernet", 65);
		// Opened for index 65, the Ethernet popup selects tab 1 and the serial popup tab 0.
		assertEquals(1, DialogsTestAccess.tabs(d).getSelectedIndex());
		EditMgmtPortsForm ether = (EditMgmtPortsForm) d._tabPanels.elementAt(1);
		waitFor("Ethernet port", () -> "10.10.1.30".equals(ether.getComponentText(4)));
		assertEquals(0, DialogsTestAccess.tabs(element("editPortManagementSerial", 65)).getSelectedIndex());

		// the menu's dialog names no port: its forms read the management port's row
		DMDialog m = menu("editManagementPorts");
		assertTrue(m instanceof MgmtPortsDialogNoIndex);
		EditMgmtPortsForm ib = (EditMgmtPortsForm) tab(m, 2);
		waitFor("InfiniBand port", () -> "192.168.100.30".equals(ib.getComponentText(2)));
		assertArrayEquals(new int[] { 65 }, ib.getIndex());
	}

	@Test
	public void aManagementPortsAddressFieldsAreOffWhileItUsesDhcp() throws Exception {
		DMDialog m = menu("editManagementPorts");
		// AdminStatus, OperStatus, IpAddr, Netmask, Gateway, AddressOption
		EditMgmtPortsForm ib = (EditMgmtPortsForm) tab(m, 2);
		waitFor("read", () -> "192.168.100.30".equals(ib.getComponentText(2)));
		// Component 5 is AddressOption; dhcp disables IpAddr, Netmask and Gateway (2 to 4), and
		// static enables them again.
		RadioButtonPanel option = (RadioButtonPanel) ib.getComponentAt(5);
		assertTrue(ib.getComponentAt(2).isEnabled());
		onEdt(() -> option.getButton("dhcp").doClick());
		for (int i = 2; i <= 4; i++)
			assertFalse(ib.getComponentAt(i).isEnabled());
		onEdt(() -> option.getButton("static").doClick());
		assertTrue(ib.getComponentAt(4).isEnabled());
	}

	@Test
	public void theVariableFormatNamesPortsAndShowsMacsInHex() throws Exception {
		// 193 is shown as the port name 3.1.
		assertEquals("3.1", MibVariableFormat.format("tsIpAddrIfIndex", new SnmpInt(193)));
		// an interface index that can be written stays a number, as it is typed
		assertNull(MibVariableFormat.format("tsOspfExtRouteIfIndex", new SnmpInt(193)));
		assertNull(MibVariableFormat.format("sysName", new SnmpString("sw1")));
		// MAC bytes print as hex pairs: 'A' is 0x41, so ABCDEF gives 41:42:43:44:45:46; a name
		// with no special format gives null.
		assertEquals("41:42:43:44:45:46", MibVariableFormat.format("tsTrunkGroupMacAddr.1", new SnmpString("ABCDEF")));

		DMDialog d = menu("editIpAddress");
		EditTable p = (EditTable) d._tabPanels.elementAt(0);
		rows(p, 4);
		assertEquals("1.1", p.getValueAt(0, 0));
		assertEquals("3.2", p.getValueAt(3, 0));
	}

	@Test
	public void aSummaryTableShowsItsAdvancedColumnsOnRequest() throws Exception {
		SummaryTable p = (SummaryTable) tab(menu("editSMTables"), 0);
		// Six columns by default, 14 after More; the F button returns to six and the M button
		// reads MORE again.
		rows(p, 6);
		KTable t = DialogsTestAccess.table(p);
		assertEquals(6, t.getColumnCount());
		click(p, 'M');
		assertEquals(14, t.getColumnCount());
		assertEquals("LocalPortNum", t.getColumnName(13));
		click(p, 'F');
		assertEquals(6, t.getColumnCount());
		assertEquals(SummaryTable.MORE, p.getButton('M').getText());
	}

	@Test
	public void aFanTrayShowsItsTwoFans() throws Exception {
		EditTable tray1 = (EditTable) menu("editFanTray1")._tabPanels.elementAt(0);
		EditTable tray2 = (EditTable) menu("editFanTray2")._tabPanels.elementAt(0);
		rows(tray1, 2);
		rows(tray2, 2);
		// Tray 1 holds fans 1 and 2, tray 2 fans 3 and 4.
		assertEquals("2", tray1.getValueAt(1, 0).toString());
		assertEquals("3", tray2.getValueAt(0, 0).toString());
		assertEquals("4", tray2.getValueAt(1, 0).toString());
	}

	@Test
	public void aCardsTablesKeepItsPortsRowsAndItsAddressesGoOnItsPorts() throws Exception {
		DMDialog d = element("editCardEthernet", 3);
		CardGwPortTable ports = (CardGwPortTable) tab(d, 2);
		rows(ports, 8);
		for (int r = 0; r < 8; r++)
			assertEquals("3." + (r + 1), ports.getValueAt(r, 0));
		CardGwPortTable addresses = (CardGwPortTable) tab(d, 3);
		rows(addresses, 2);

		// fields: IfIndex, Addr, Netmask, BcastAddrFormat, Type
		InsertForm f = insert(addresses);
		// The chooser starts with the card prefix "3.", and a port of another card is refused.
		assertEquals("3.", ((JTextField) f.getComponentAt(0).getComponent(0)).getText());
		type(f, 0, "1.1");
		type(f, 1, "192.168.40.1");
		ok(addresses);
		assertEquals("IfIndex: not a port of card 3", DialogsTestAccess.status(f));
		type(f, 0, "3.4");
		ok(addresses);
		rows(addresses, 3);
		// 3.4 is ifIndex 196 = 3*64+4.
		assertEquals(1, ((SnmpInt) agent("tsIpAddrRowStatus.196.192.168.40.1")).getValue());
	}

	@Test
	public void theVirtualIpsLeaveOutTheManagementPort() throws Exception {
		EditTable p = (EditTable) menu("editVirtualIp")._tabPanels.elementAt(0);
		rows(p, 2);
		// Only 3.1 and 3.2 are listed; the management port 1.1 is not.
		assertEquals("3.1", p.getValueAt(0, 0));
		assertEquals("3.2", p.getValueAt(1, 0));
	}

	@Test
	public void anArpEntrysMacIsSentAsItsOctetsAndInvalidEntriesAreLeftOut() throws Exception {
		ArpEditTable p = (ArpEditTable) menu("editARP")._tabPanels.elementAt(0);
		rows(p, 4);
		// fields: IfIndex, NetAddress, PhysAddress
		InsertForm f = insert(p);
		type(f, 0, "3.1");
		type(f, 1, "192.168.10.30");
		type(f, 2, "00:16:3e");
		ok(p);
		// An address of three octets is refused.
		assertEquals("PhysAddress: 6 hex octets, e.g. 00:16:3e:0a:00:14", DialogsTestAccess.status(f));
		type(f, 2, "00:16:3e:0a:00:1e");
		ok(p);
		rows(p, 5);
		// The typed hex pairs are sent as six raw bytes.
		assertEquals(new SnmpString(new byte[] { 0, 0x16, 0x3e, 0x0a, 0, 0x1e }),
				agent("ipNetToMediaPhysAddress.193.192.168.10.30"));
		assertEquals(4, ((SnmpInt) agent("ipNetToMediaType.193.192.168.10.30")).getValue());

		// Marking an existing entry invalid drops it from the table, back to four rows.
		load("ipNetToMediaType.194.192.168.20.20 = invalid\n");
		click(p, 'R');
		rows(p, 4);
	}

	@Test
	public void aPortIsInOneTrunkGroupOnly() throws Exception {
		EnetEditTable p = (EnetEditTable) menu("editEthTrunkGroups")._tabPanels.elementAt(0);
		rows(p, 1);
		// fields: Id, Name, PortMembers, DistributionType, Enable, Mtu
		InsertForm f = insert(p);
		// The form proposes the next free ID, 2.
		assertEquals("2", f.getComponentText(0));
		type(f, 1, "tg2");
		ok(p);
		rows(p, 2);
		assertEquals("tg2", agent("tsTrunkGroupName.2").toString());

		String[] refused = new String[1];
		onEdt(() -> {
			// Column 2 is PortMembers; 3.8 is already in group 1, so set throws and writes
			// nothing, leaving group 2's members empty.
			DialogsTestAccess.table(p).setValueAt(new PortSet("3.6, 3.8", Discover._IfIndexIf), 1, 2);
			try {
				p.set();
			} catch (SnmpException ex) {
				refused[0] = ex.getMessage();
			}
		});
		assertEquals("port 3.8 is in trunk groups 1 and 2", refused[0]);
		assertEquals(0, ((SnmpString) agent("tsTrunkGroupPortMembers.2")).getValue().length);
		onEdt(() -> {
			// With 3.6 alone the set goes through and the members read back as 3.6.
			DialogsTestAccess.table(p).setValueAt(new PortSet("3.6", Discover._IfIndexIf), 1, 2);
			try {
				p.set();
			} catch (SnmpException ex) {
				refused[0] = ex.getMessage();
			}
		});
		assertEquals("3.6", new PortSet(((SnmpString) agent("tsTrunkGroupPortMembers.2")).getValue(),
				Discover._IfIndexIf).toString());
	}

	@Test
	public void aLocalRouteCannotBeDeletedAndANewRouteHasTos0() throws Exception {
		IpRoutesTable p = (IpRoutesTable) menu("editRoutes")._tabPanels.elementAt(0);
		rows(p, 5);
		KTable t = DialogsTestAccess.table(p);
		onEdt(() -> t.setRowSelectionInterval(1, 1)); // 10.10.1.0, local
		assertEquals("local", p.getValueAt(1, 5));
		// Delete is disabled for a local route and enabled for the default route.
		assertFalse(p.getButton('D').isEnabled());
		onEdt(() -> t.setRowSelectionInterval(0, 0)); // the default route
		assertTrue(p.getButton('D').isEnabled());

		// fields: Dest, Mask, Tos, NextHop
		InsertForm f = insert(p);
		// The Tos field starts at 0.
		assertEquals("0", f.getComponentText(2));
		type(f, 0, "172.16.0.0");
		type(f, 1, "255.255.0.0");
		type(f, 3, "192.168.20.254");
		ok(p);
		rows(p, 6);
		assertEquals(1, ((SnmpInt) agent("ipCidrRouteStatus.172.16.0.0.255.255.0.0.0.192.168.20.254")).getValue());
	}

	@Test
	public void anActionFormRunsItsActionOnEveryApply() throws Exception {
		DMDialog d = menu("editSRP");
		// The action form is the last tab; SlotId 2 is awaited so the form has been read.
		ActionForm p = (ActionForm) tab(d, d._tabPanels.size() - 1);
		// Action, Result, SlotId
		waitFor("read", () -> "2".equals(p.getComponentText(2)));
		RadioButtonPanel action = (RadioButtonPanel) p.getComponentAt(0);
		onEdt(() -> action.getButton("disconnectItls").doClick());
		// Two Applys add two SETs in total, with the chosen action left as it was for the second.
		int sets = Discover._Session.getNumSETs();
		click(p, 'A');
		assertEquals(2, ((SnmpInt) agent("tsSrpActionAction.0")).getValue());
		assertEquals(3, ((SnmpInt) agent("tsSrpActionResult.0")).getValue()); // success
		// The Result label shows success once the form has read the agent again.
		waitFor("result read", () -> "success".equals(((JLabel) p.getComponentAt(1)).getText()));
		click(p, 'A');
		assertEquals(sets + 2, Discover._Session.getNumSETs());
	}

	@Test
	public void autoNegotiationTurnsTheAdminSpeedOff() throws Exception {
		DMDialog d = element("editPort", 193);
		EditEthernetPort p = (EditEthernetPort) tab(d, 0);
		// Type, Name, -, AdminStatus, OperStatus, AutoNegotiationSupported, EnableAutoNegotiation, AdminSpeed,
		// OperSpeed, AdminDuplex
		JCheckBox auto = (JCheckBox) p.getComponentAt(6);
		// Components 7 and 9 are AdminSpeed and AdminDuplex: disabled while auto-negotiation is
		// on, enabled once it is cleared.
		waitFor("read", () -> auto.isSelected());
		assertFalse(p.getComponentAt(7).isEnabled());
		assertFalse(p.getComponentAt(9).isEnabled());
		onEdt(() -> auto.doClick());
		assertTrue(p.getComponentAt(7).isEnabled());
		assertTrue(p.getComponentAt(9).isEnabled());
	}

	@Test
	public void insertFormsStartWithTheirDefaults() throws Exception {
		EditTable traps = (EditTable) menu("editTraps")._tabPanels.elementAt(0);
		rows(traps, 1);
		// The first field of a new trap row starts as the loopback address.
		assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), insert(traps).getComponentText(0));

		// SlotId, Test, Iterations, Action
		EditTable diag = (EditTable) menu("editDiagnostics")._tabPanels.elementAt(0);
		rows(diag, 1);
		InsertForm f = insert(diag);
		// Action starts at start; inserting slot 3 writes tsDiagCardAction.3 as 2.
		assertEquals(1, ((RadioButtonPanel) f.getComponentAt(3)).getSelected()); // start
		type(f, 0, "3");
		ok(diag);
		rows(diag, 2);
		assertEquals(2, ((SnmpInt) agent("tsDiagCardAction.3")).getValue());

		// IpAddress, AddressLessIf, ...
		DMDialog ospf = menu("editOSPF");
		EditTable ifs = (EditTable) tab(ospf, 3);
		rows(ifs, 2);
		// AddressLessIf starts at 0.
		assertEquals("0", insert(ifs).getComponentText(1));

		// AreaID, LsdbType, Net, Mask, Effect
		EditTable aggregates = (EditTable) tab(menu("editOSPF_DB"), 3);
		rows(aggregates, 1);
		assertEquals(0, ((RadioButtonPanel) insert(aggregates).getComponentAt(1)).getSelected()); // summaryLink

		// Dest, Mask, TOS, Metric, MetricType, ...
		EditTable ext = (EditTable) tab(menu("editOSPF_Extensions"), 2);
		rows(ext, 1);
		f = insert(ext);
		assertEquals("0", f.getComponentText(2));
		assertEquals(1, ((RadioButtonPanel) f.getComponentAt(4)).getSelected()); // type2External
	}

	@Test
	public void aMissingCellShowsNAAndItsColumnGoesOnFromItsRow() throws Exception {
		NATable p = (NATable) tab(menu("editHealthStatus"), 1);
		rows(p, 2);
		// a third power supply without a type: the type column answers from supply 4
		String[] columns = { "tsDevPowerSupplyPsId", "tsDevPowerSupplyType", "tsDevPowerSupplyOperStatus",
				"tsDevPowerSupplyUtilization", "tsDevPowerSupplyVoltage", "tsDevPowerSupplyProductSerialNum",
				"tsDevPowerSupplyPcaSerialNum", "tsDevPowerSupplyPcaAssemblyNum", "tsDevPowerSupplyFruNum" };
		SnmpPDU pdu = new SnmpPDU((byte) -94, new Array()); // a response
		for (int i = 0; i < columns.length; i++)
			pdu.addVar(new SnmpOID(MibNode.get(columns[i]).getOid(), i == 1 ? 4 : 3), new SnmpInt(i == 0 ? 3 : 2));
		onEdt(() -> p.addRow(pdu, new SnmpOID(MibNode.get(columns[0]).getOid(), 3).getValue()));
		// The missing Type cell shows NA, OperStatus shows as up, and the Type varbind's OID is
		// rewritten to index 3.
		assertEquals(NATable.NA, p.getValueAt(2, 1));
		assertEquals("up", p.getValueAt(2, 2));
		assertEquals(new SnmpOID(MibNode.get(columns[1]).getOid(), 3),
				((SnmpVarBind) pdu.getVariables().elementAt(1)).getOid());
	}

	@Test
	public void theIoUnitShowsTheStateOfEachControllerSlot() throws Exception {
		EditIbIouForm p = (EditIbIouForm) menu("editDeviceManager")._tabPanels.elementAt(0);
		// Component 4 summarizes the controller slots.
		waitFor("read", () -> "1 present, 2 none".equals(((JLabel) p.getComponentAt(4)).getText()));
	}

	@Test
	public void aCardsGraphNamesTheCard() throws Exception {
		GraphTable p = (GraphTable) element("graphCardFibreChannel", 2)._tabPanels.elementAt(0);
		waitFor("first reading", () -> DialogsTestAccess.sysUpTime(p) > 0);
		assertEquals("Card 2", DialogsTestAccess.table(p).getColumnName(0));
		// Column 0 is named after the card, and LinkEvents reads 4.
		assertEquals("4", DialogsTestAccess.table(p).getValueAt(0, 1).toString()); // LinkEvents
	}

	@Test
	public void theTcaHealthStatusHasNoFans() throws Exception {
		// TcaDialogs gives the health dialog three tabs, the third Sensors, while other menu items
		// still open the dialogs of Dialogs.
		DialogsTestAccess.use(_Dm, TcaDialogs.class);
		DMDialog d = menu("editHealthStatus");
		assertEquals(3, d._tabPanels.size());
		assertEquals("Sensors", DialogsTestAccess.tabs(d).getTitleAt(2));
		assertEquals("System Info", menu("editSystem").getTitle()); // the other dialogs are those of Dialogs
	}
}
