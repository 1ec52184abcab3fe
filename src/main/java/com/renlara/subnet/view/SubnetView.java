/*
 * Shows a chassis' subnet managers, their database synchronization settings, the partitions of the
 * selected subnet and the members of the selected partition, in four tables. The constructor lays
 * out the panels and buttons and registers the window with the fabric manager and its partitions
 * manager; it removes itself again when the window closes. Every subnet or partition event queues
 * a full reload on the event thread. The reload rebuilds the arrays behind the tables and puts
 * back the previous selection, matched by subnet prefix and P_Key. The loading flag keeps the
 * selection listeners quiet while this happens. The buttons collect input in a form dialog and
 * send the change on a background thread through run. The tables do not change until the managers
 * report the result as an event.
 */
package com.renlara.subnet.view;

import com.renlara.lib.ui.HexStringTextField;
import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.subnet.FabricManagerImpl;
import com.renlara.subnet.mo.Partition;
import com.renlara.subnet.mo.PartitionEventListener;
import com.renlara.subnet.mo.PartitionsMgr;
import com.renlara.subnet.mo.SubnetEventListener;
import com.renlara.subnet.mo.SubnetManager;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The window of a chassis' subnets: each subnet manager with its settings and database
 * synchronization, and the partitions of the selected subnet with their members. Subnets, partitions
 * and members are added, edited and removed through the FabricManagerImpl and its PartitionsMgr,
 * whose events keep the window current.
 */
public class SubnetView extends JFrame implements SubnetEventListener, PartitionEventListener {

	/**
	 * The column order must match the order of values in the rows loadSubnets builds; RowsModel
	 * reads rows[row][column] with no further mapping.
	 */
	static final String[] SUBNET_COLUMNS = { "Subnet Prefix", "GUID", "Priority", "SM Key", "Admin Status",
		"Oper Status", "Activity Count", "Sweep Interval", "Response Timeout", "Master Poll Interval",
		"Master Poll Retries", "Max Active SMs", "LMC" };
	/**
	 * Must match the order of the dbRows values built in loadSubnets, with the subnet prefix
	 * first.
	 */
	static final String[] DB_SYNC_COLUMNS = { "Subnet Prefix", "DB Sync", "Max Backup SMs", "Session Timeout",
		"Poll Interval", "Cold Sync Timeout", "Cold Sync Limit", "Cold Sync Limit Period", "New Session Delay",
		"Resync Interval", "State" };
	/**
	 * The second column shows the partition's member count, not the members themselves.
	 */
	static final String[] PARTITION_COLUMNS = { "P_Key", "Members" };
	static final String[] MEMBER_COLUMNS = { "Node GUID", "Port", "Member Type" };

	private FabricManagerImpl fabricMgr;
	private PartitionsMgr partitionsMgr;

	/**
	 * These arrays run parallel to the table rows: row i shows element i. The getSelected methods
	 * and removeMember rely on that to turn a selected row back into its object. Each load
	 * replaces an array together with its model's rows.
	 */
	private SubnetManager[] subnets = new SubnetManager[0];
	private Partition[] partitions = new Partition[0];
	private Partition.Member[] members = new Partition.Member[0];

	private RowsModel subnetModel = new RowsModel(SUBNET_COLUMNS);
	private RowsModel dbSyncModel = new RowsModel(DB_SYNC_COLUMNS);
	private RowsModel partitionModel = new RowsModel(PARTITION_COLUMNS);
	private RowsModel memberModel = new RowsModel(MEMBER_COLUMNS);
	private JTable subnetTable = new JTable(subnetModel);
	private JTable dbSyncTable = new JTable(dbSyncModel);
	private JTable partitionTable = new JTable(partitionModel);
	private JTable memberTable = new JTable(memberModel);
	private boolean loading; // the tables are being filled: their selections follow no user

	public SubnetView(FabricManagerImpl fabricMgr, Frame parentFrame) {
		super("Subnet Management");
		this.fabricMgr = fabricMgr;
		// The partitions manager is fetched once. The same instance receives this window as a
		// listener and carries out every partition change it sends.
		partitionsMgr = fabricMgr.getPartitionsMgr();
		if (parentFrame != null)
			setIconImage(parentFrame.getIconImage());
		// Disposing on close fires windowClosed, where the window stops listening to both
		// managers.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// With auto-resize off, the scroll pane scrolls the wide subnet tables sideways instead of
		// squeezing all their columns into the panel width.
		subnetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dbSyncTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JPanel subnetPanel = new JPanel(new BorderLayout());
		subnetPanel.setBorder(BorderFactory.createTitledBorder("Subnet Managers"));
		subnetPanel.add(scroll(subnetTable, 760, 90), BorderLayout.CENTER);
		subnetPanel.add(buttons(new JButton[] { button("Add...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSubnet();
			}
		}), button("Edit...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSubnet();
			}
		}), button("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSubnet();
			}
		}), button("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// refreshAll runs off the event thread like any other change. What it reads
				// reaches the tables only through the listener methods below.
				run(new Action() {
					public void run() throws MoException {
						SubnetView.this.fabricMgr.refreshAll();
					}
				});
			}
		}) }), BorderLayout.SOUTH);

		JPanel dbSyncPanel = new JPanel(new BorderLayout());
		dbSyncPanel.setBorder(BorderFactory.createTitledBorder("Database Synchronization"));
		dbSyncPanel.add(scroll(dbSyncTable, 760, 90), BorderLayout.CENTER);
		dbSyncPanel.add(buttons(new JButton[] { button("Edit...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDbSync();
			}
		}) }), BorderLayout.SOUTH);

		JPanel partitionPanel = new JPanel(new BorderLayout());
		partitionPanel.setBorder(BorderFactory.createTitledBorder("Partitions of the Subnet"));
		partitionPanel.add(scroll(partitionTable, 240, 150), BorderLayout.CENTER);
		partitionPanel.add(buttons(new JButton[] { button("Add...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPartition();
			}
		}), button("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePartition();
			}
		}) }), BorderLayout.SOUTH);

		JPanel memberPanel = new JPanel(new BorderLayout());
		memberPanel.setBorder(BorderFactory.createTitledBorder("Members of the Partition"));
		memberPanel.add(scroll(memberTable, 500, 150), BorderLayout.CENTER);
		memberPanel.add(buttons(new JButton[] { button("Add...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addMember();
			}
		}), button("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeMember();
			}
		}) }), BorderLayout.SOUTH);

		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		top.add(subnetPanel, c);
		top.add(dbSyncPanel, c);
		// Partitions sit on the left and members on the right, and the upper subnet panels share
		// the window's height with them.
		JSplitPane bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, partitionPanel, memberPanel);
		bottom.setResizeWeight(0.4);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		split.setResizeWeight(0.5);
		getContentPane().add(split, BorderLayout.CENTER);

		// the partitions follow the selected subnet, the members the selected partition
		subnetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getValueIsAdjusting skips the in-between events of a mouse drag. loading skips
				// the events that setRows and setRowSelectionInterval raise during a reload,
				// because loadSubnets already loads the partitions with the one it remembered.
				if (!e.getValueIsAdjusting() && !loading)
					loadPartitions(null);
			}
		});
		partitionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !loading)
					loadMembers();
			}
		});

		// Registered before the first load, so a change made while the window is open is not
		// missed. Every event only queues reloadLater.
		fabricMgr.addSubnetEventListener(this);
		partitionsMgr.addPartitionEventListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Without this, the managers would go on holding a disposed window and queuing
				// reloads for it.
				SubnetView.this.fabricMgr.removeSubnetEventListener(SubnetView.this);
				partitionsMgr.removePartitionEventListener(SubnetView.this);
			}
		});
		// The tables are filled once here. pack then sizes the window from the preferred sizes of
		// the scroll panes.
		loadSubnets();
		pack();
	}

	/** Shows the window, or brings it to the front when it is shown. */
	public void showView() {
		// Only a hidden window is centered, so one already shown keeps its place. setState(NORMAL)
		// restores it when iconified, and toFront raises it.
		if (!isShowing()) {
			Util.centerOnScreen(this);
			setVisible(true);
		}
		setState(NORMAL);
		toFront();
	}

	public void subnetsAdded(SubnetManager[] s) {
		reloadLater();
	}

	public void subnetsRemoved(SubnetManager[] s) {
		reloadLater();
	}

	public void subnetsChanged(SubnetManager[] s) {
		reloadLater();
	}

	public void partitionsAdded(Partition[] p) {
		reloadLater();
	}

	public void partitionsRemoved(Partition[] p) {
		reloadLater();
	}

	public void partitionsChanged(Partition[] p) {
		reloadLater();
	}

	/** Events come on the thread that changed the managers; the tables are filled on the event thread. */
	void reloadLater() {
		// Each event queues its own full reload, so a burst of events reloads several times, each
		// time from the managers' current state.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				loadSubnets();
			}
		});
	}

	/** Fills the subnet tables and the partitions, keeping the selected subnet and partition. */
	void loadSubnets() {
		// The selections are read before setRows, because replacing a model's rows clears its
		// table's selection.
		SubnetManager selected = getSelectedSubnet();
		Partition selectedPartition = getSelectedPartition();
		// The flag stays set until the partitions are loaded, so none of the selection changes
		// below triggers a second load.
		loading = true;
		subnets = (SubnetManager[]) fabricMgr.getSubnets().toArray(new SubnetManager[0]);
		Object[][] rows = new Object[subnets.length][];
		Object[][] dbRows = new Object[subnets.length][];
		// The first subnet is selected by default, but a subnet with the same prefix as before
		// wins. The match is by prefix rather than by object, since a reload may hand out
		// different SubnetManager objects.
		int select = subnets.length > 0 ? 0 : -1;
		for (int i = 0; i < subnets.length; i++) {
			SubnetManager s = subnets[i];
			if (selected != null && s.getSubnetPrefix().equals(selected.getSubnetPrefix()))
				select = i;
			rows[i] = new Object[] { s.getSubnetPrefix(), s.getGuid(), Integer.valueOf(s.getPriority()), s.getSmKey(),
				label("smConfigAdminStatus", s.getAdminStatus()), label("smConfigOperStatus", s.getOperStatus()),
				Long.valueOf(s.getActCount()), Integer.valueOf(s.getSweepInterval()), Integer.valueOf(s.getResponseTimeout()),
				Integer.valueOf(s.getMasterPollInterval()), Integer.valueOf(s.getMasterPollRetries()),
				Integer.valueOf(s.getMaxActiveSms()), Integer.valueOf(s.getLmc()) };
			dbRows[i] = new Object[] { s.getSubnetPrefix(), s.isDbSyncEnabled() ? "enabled" : "disabled",
				Integer.valueOf(s.getDbSyncMaxBackupSms()), Integer.valueOf(s.getDbSyncSessionTimeout()),
				Integer.valueOf(s.getDbSyncPollInterval()), Integer.valueOf(s.getDbSyncColdSyncTimeout()),
				Integer.valueOf(s.getDbSyncColdSyncLimit()), Integer.valueOf(s.getDbSyncColdSyncLimitPeriod()),
				Integer.valueOf(s.getDbSyncNewSessionDelay()), Integer.valueOf(s.getDbSyncResyncInterval()),
				Integer.valueOf(s.getDbSyncState()) };
		}
		subnetModel.setRows(rows);
		dbSyncModel.setRows(dbRows);
		Util.initColumnSizes(subnetTable, 10);
		Util.initColumnSizes(dbSyncTable, 10);
		if (select >= 0)
			subnetTable.setRowSelectionInterval(select, select);
		// If the remembered partition has a P_Key in the subnet now selected, it stays selected;
		// otherwise the subnet's first partition is. With no subnet, the table is emptied.
		loadPartitions(selectedPartition);
		loading = false;
	}

	/** Fills the partition table with the partitions of the selected subnet, selecting the given one or the first. */
	void loadPartitions(Partition selected) {
		// This method is called both from the selection listener, with loading false, and from
		// loadSubnets, with loading true. Restoring the caller's value keeps loadSubnets' flag set
		// until it clears the flag itself.
		boolean wasLoading = loading;
		loading = true;
		SubnetManager subnet = getSelectedSubnet();
		List list = new ArrayList();
		// Only partitions whose subnet prefix equals the selected subnet's are kept. With no
		// subnet selected, the list stays empty.
		Object[] all = partitionsMgr.getPartitions().toArray();
		for (int i = 0; i < all.length; i++) {
			Partition p = (Partition) all[i];
			if (subnet != null && p.getSubnetPrefix().equals(subnet.getSubnetPrefix()))
				list.add(p);
		}
		partitions = (Partition[]) list.toArray(new Partition[0]);
		Object[][] rows = new Object[partitions.length][];
		int select = partitions.length > 0 ? 0 : -1;
		for (int i = 0; i < partitions.length; i++) {
			// P_Key alone identifies the partition, since the list already holds only the selected
			// subnet's partitions.
			if (selected != null && partitions[i].getPKey().equals(selected.getPKey()))
				select = i;
			rows[i] = new Object[] { partitions[i].getPKey(), Integer.valueOf(partitions[i].getMembers().size()) };
		}
		partitionModel.setRows(rows);
		if (select >= 0)
			partitionTable.setRowSelectionInterval(select, select);
		// loadMembers reads the partition selection just made, so the members always belong to the
		// row now selected.
		loadMembers();
		loading = wasLoading;
	}

	void loadMembers() {
		Partition p = getSelectedPartition();
		// With no partition selected, the member table is emptied.
		members = p == null ? new Partition.Member[0]
			: (Partition.Member[]) p.getMembers().toArray(new Partition.Member[0]);
		Object[][] rows = new Object[members.length][];
		for (int i = 0; i < members.length; i++)
			rows[i] = new Object[] { members[i].getGuid(), Integer.valueOf(members[i].getPort()),
				typeLabel(members[i].getType()) };
		memberModel.setRows(rows);
	}

	SubnetManager getSelectedSubnet() {
		int row = subnetTable.getSelectedRow();
		// The bounds check keeps a row index that outlives a shorter array from reaching past its
		// end; such an index reads as no selection.
		return row >= 0 && row < subnets.length ? subnets[row] : null;
	}

	Partition getSelectedPartition() {
		int row = partitionTable.getSelectedRow();
		return row >= 0 && row < partitions.length ? partitions[row] : null;
	}

	void addSubnet() {
		final HexStringTextField prefix = new HexStringTextField(24, 8);
		// Priority ranges from 0 to 15 and LMC from 0 to 7, the same bounds editSubnet uses.
		final JSpinner priority = spinner(0, 0, 15);
		final HexStringTextField smKey = new HexStringTextField(24, 8);
		final JSpinner lmc = spinner(0, 0, 7);
		if (!form("Add Subnet", new String[] { "Subnet Prefix", "Priority", "SM Key (optional)", "LMC" },
			new Component[] { prefix, priority, smKey, lmc }))
			return;
		// parseHex has already shown the error when it returns null, so the dialog simply ends.
		final AddressId prefixId = parseHex(prefix, 8, "Subnet Prefix");
		if (prefixId == null)
			return;
		// An empty SM Key field means no key and is passed as null. Text in the field must parse
		// to 8 bytes. The next check tells a failed parse (null, with text) from an empty field
		// (null, no text).
		final AddressId smKeyId = smKey.getText().trim().length() == 0 ? null : parseHex(smKey, 8, "SM Key");
		if (smKeyId == null && smKey.getText().trim().length() > 0)
			return;
		run(new Action() {
			public void run() throws MoException {
				// The spinner values are read on the background thread, after the form has closed.
				fabricMgr.addSubnet(prefixId, intValue(priority), smKeyId, intValue(lmc));
			}
		});
	}

	void editSubnet() {
		final SubnetManager s = getSelectedSubnet();
		if (s == null)
			return;
		// keys, values and fields are parallel: index i of each is the same property, and
		// changes() pairs them by index.
		String[] keys = { "priority", "response timeout", "sweep interval", "master poll interval",
			"master poll retries", "max active sms", "lmc" };
		int[] values = { s.getPriority(), s.getResponseTimeout(), s.getSweepInterval(), s.getMasterPollInterval(),
			s.getMasterPollRetries(), s.getMaxActiveSms(), s.getLmc() };
		// spinner clamps the current value into its range. A priority of 20 read from the chassis
		// would start at 15, differ from values[0], and so be sent as a change.
		JSpinner[] fields = { spinner(values[0], 0, 15), spinner(values[1], 0, Integer.MAX_VALUE),
			spinner(values[2], 0, Integer.MAX_VALUE), spinner(values[3], 0, Integer.MAX_VALUE),
			spinner(values[4], 0, Integer.MAX_VALUE), spinner(values[5], 0, Integer.MAX_VALUE), spinner(values[6], 0, 7) };
		if (!form("Edit Subnet " + s.getSubnetPrefix(), new String[] { "Priority", "Response Timeout",
			"Sweep Interval", "Master Poll Interval", "Master Poll Retries", "Max Active SMs", "LMC" }, fields))
			return;
		// Only the properties the user changed are sent; when none changed, nothing goes to the
		// chassis.
		final Map props = changes(keys, values, fields);
		if (props.isEmpty())
			return;
		run(new Action() {
			public void run() throws MoException {
				fabricMgr.editSubnet(s, props);
			}
		});
	}

	void editDbSync() {
		final SubnetManager s = getSelectedSubnet();
		if (s == null)
			return;
		// The enable flag is a Boolean property, so it has a check box rather than a spinner and
		// is compared apart from the integer fields.
		JCheckBox enable = new JCheckBox("", s.isDbSyncEnabled());
		String[] keys = { "max bkup SMs", "session timeout", "poll interval", "cold sync timeout", "cold sync limit",
			"cold sync limit period", "new session delay", "resync interval" };
		int[] values = { s.getDbSyncMaxBackupSms(), s.getDbSyncSessionTimeout(), s.getDbSyncPollInterval(),
			s.getDbSyncColdSyncTimeout(), s.getDbSyncColdSyncLimit(), s.getDbSyncColdSyncLimitPeriod(),
			s.getDbSyncNewSessionDelay(), s.getDbSyncResyncInterval() };
		JSpinner[] fields = new JSpinner[values.length];
		// comps has the check box at 0 and spinner i at i + 1, matching the order of the form's
		// labels.
		Component[] comps = new Component[values.length + 1];
		comps[0] = enable;
		for (int i = 0; i < values.length; i++)
			comps[i + 1] = fields[i] = spinner(values[i], 0, Integer.MAX_VALUE);
		if (!form("Database Synchronization of " + s.getSubnetPrefix(), new String[] { "Enable", "Max Backup SMs",
			"Session Timeout", "Poll Interval", "Cold Sync Timeout", "Cold Sync Limit", "Cold Sync Limit Period",
			"New Session Delay", "Resync Interval" }, comps))
			return;
		final Map props = changes(keys, values, fields);
		// "enable DB Sync" is added only when the box was toggled. Toggling alone is enough to
		// send the change.
		if (enable.isSelected() != s.isDbSyncEnabled())
			props.put("enable DB Sync", Boolean.valueOf(enable.isSelected()));
		if (props.isEmpty())
			return;
		run(new Action() {
			public void run() throws MoException {
				fabricMgr.editSubnetDbSync(s, props);
			}
		});
	}

	void removeSubnet() {
		final SubnetManager s = getSelectedSubnet();
		// The confirmation is asked only when a subnet is selected; cancelling it sends nothing.
		if (s == null || !Util.confirmMessage(this, "Remove Subnet", "Remove the subnet " + s.getSubnetPrefix() + "?"))
			return;
		run(new Action() {
			public void run() throws MoException {
				fabricMgr.removeSubnet(s);
			}
		});
	}

	void addPartition() {
		final SubnetManager s = getSelectedSubnet();
		if (s == null)
			return;
		// A P_Key must be 2 bytes, checked by parseHex.
		HexStringTextField pKey = new HexStringTextField(8, 2);
		if (!form("Add Partition to " + s.getSubnetPrefix(), new String[] { "P_Key" }, new Component[] { pKey }))
			return;
		final AddressId pKeyId = parseHex(pKey, 2, "P_Key");
		if (pKeyId == null)
			return;
		run(new Action() {
			public void run() throws MoException {
				// The prefix comes from the subnet selected when the button was pressed, even if
				// the selection has changed since.
				partitionsMgr.addPartition(s.getSubnetPrefix(), pKeyId);
			}
		});
	}

	void removePartition() {
		final Partition p = getSelectedPartition();
		if (p == null || !Util.confirmMessage(this, "Remove Partition", "Remove the partition " + p.getPKey() + "?"))
			return;
		run(new Action() {
			public void run() throws MoException {
				partitionsMgr.removePartition(p);
			}
		});
	}

	void addMember() {
		final Partition p = getSelectedPartition();
		if (p == null)
			return;
		// a possible member fills in the GUID and port
		final Partition.Member[] possible = (Partition.Member[]) partitionsMgr.getPossibleMembers().toArray(
			new Partition.Member[0]);
		String[] choices = new String[possible.length + 1];
		choices[0] = "";
		for (int i = 0; i < possible.length; i++)
			choices[i + 1] = possible[i].getGuid() + " port " + possible[i].getPort();
		final JComboBox choice = new JComboBox(choices);
		final HexStringTextField guid = new HexStringTextField(24, 8);
		final JSpinner port = spinner(1, 0, 255);
		JComboBox type = new JComboBox(new String[] { typeLabel(Partition.FULL_MEMBER),
			typeLabel(Partition.LIMITED_MEMBER) });
		choice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Subtracting one undoes the empty first entry. Picking that entry gives -1 and
				// leaves the fields as typed.
				int i = choice.getSelectedIndex() - 1;
				if (i >= 0) {
					guid.setText(possible[i].getGuid().toString());
					port.setValue(Integer.valueOf(possible[i].getPort()));
				}
			}
		});
		// The first label belongs to the combo box of possible ports; the GUID and port fields
		// below it can still be edited after a choice.
		if (!form("Add Member to Partition " + p.getPKey(), new String[] { "Port", "Node GUID", "Port Number",
			"Member Type" }, new Component[] { choice, guid, port, type }))
			return;
		final AddressId guidId = parseHex(guid, 8, "Node GUID");
		if (guidId == null)
			return;
		final int portNum = intValue(port);
		// Index 0 of the type box is the full label, and any other index means limited, in the
		// order the box was filled.
		final int memberType = type.getSelectedIndex() == 0 ? Partition.FULL_MEMBER : Partition.LIMITED_MEMBER;
		run(new Action() {
			public void run() throws MoException {
				partitionsMgr.addMember(p, guidId, portNum, memberType);
			}
		});
	}

	void removeMember() {
		final Partition p = getSelectedPartition();
		// The member row maps straight into members, the array loadMembers filled for the selected
		// partition.
		int row = memberTable.getSelectedRow();
		if (p == null || row < 0 || row >= members.length)
			return;
		final Partition.Member m = members[row];
		if (!Util.confirmMessage(this, "Remove Member", "Remove " + m.getGuid() + " port " + m.getPort()
			+ " from the partition " + p.getPKey() + "?"))
			return;
		run(new Action() {
			public void run() throws MoException {
				// A member is removed by GUID and port only; its type is not needed.
				partitionsMgr.removeMember(p, m.getGuid(), m.getPort());
			}
		});
	}

	/** A change sent to the chassis */
	interface Action {
		void run() throws MoException;
	}

	/** Runs a change off the event thread, the window busy meanwhile; an error is shown. */
	void run(final Action action) {
		// The wait cursor is set on the event thread before the worker starts. It is cleared only
		// in the invokeLater below, after the action ends.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new Thread(new Runnable() {
			public void run() {
				Exception error = null;
				// Catching Exception rather than MoException means a runtime failure in the action
				// also resets the cursor and is shown.
				try {
					action.run();
				} catch (Exception e) {
					error = e;
				}
				final Exception ex = error;
				// The cursor and the error dialog are Swing calls, so they go back to the event
				// thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCursor(Cursor.getDefaultCursor());
						if (ex != null)
							Util.errorMessage(SubnetView.this, ex);
					}
				});
			}
		}, "Subnet change").start();
	}

	/** Asks for the fields of a form; true on OK. */
	boolean form(String title, String[] labels, Component[] fields) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < labels.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			panel.add(new JLabel(labels[i]), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(fields[i], c);
		}
		// Cancel and closing the dialog both count as false, and the caller then sends nothing.
		return JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/** The values of the fields that differ from the current values, by key */
	static Map changes(String[] keys, int[] values, JSpinner[] fields) {
		Map props = new HashMap();
		for (int i = 0; i < keys.length; i++)
			if (intValue(fields[i]) != values[i])
				props.put(keys[i], Integer.valueOf(intValue(fields[i])));
		return props;
	}

	/** The bytes of a hex field, or null (and a message) when they are not the given number */
	AddressId parseHex(JTextField field, int bytes, String name) {
		try {
			// A parse failure and a result of the wrong length both fall through to the same error
			// message.
			AddressId id = new AddressId(field.getText());
			if (id.getValue().length == bytes)
				return id;
		} catch (NumberFormatException e) {
		}
		Util.errorMessage(this, name + " must be " + bytes + " bytes in hex, such as "
			+ (bytes == 2 ? "80:01" : "fe:80:00:00:00:00:00:00"));
		return null;
	}

	static JSpinner spinner(int value, int min, int max) {
		// Clamping keeps the model's value within bounds: spinner(20, 0, 15) starts at 15 and
		// spinner(-1, 0, 7) at 0.
		return new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1));
	}

	static int intValue(JSpinner spinner) {
		// SpinnerNumberModel holds a Number, so intValue works whatever boxed type the spinner
		// holds.
		return ((Number) spinner.getValue()).intValue();
	}

	/** The MIB's label of an enumerated value, or the number */
	static String label(String object, int value) {
		MibNode node = MibNode.get(object);
		// A missing MIB node or an object without enums falls back to the bare number, as does a
		// value with no label.
		MibEnum[] enums = node == null ? null : node.getEnums();
		String label = enums == null ? null : MibEnum.getLabel(enums, value);
		return label == null ? String.valueOf(value) : label;
	}

	static String typeLabel(int type) {
		// Any type other than FULL_MEMBER shows as limited.
		return type == Partition.FULL_MEMBER ? "full" : "limited";
	}

	static JScrollPane scroll(JTable table, int width, int height) {
		// Single selection makes getSelectedRow the one row the user chose, which the getSelected
		// methods rely on.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(width, height));
		return scroll;
	}

	static JButton button(String text, ActionListener listener) {
		JButton b = new JButton(text);
		b.addActionListener(listener);
		return b;
	}

	static JPanel buttons(JButton[] buttons) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttons.length; i++)
			panel.add(buttons[i]);
		return panel;
	}

	/** A read-only table of rows of values */
	static class RowsModel extends AbstractTableModel {
		private String[] columns;
		/**
		 * The model starts empty, so a table has no rows until its first setRows.
		 */
		private Object[][] rows = new Object[0][];

		RowsModel(String[] columns) {
			this.columns = columns;
		}

		void setRows(Object[][] rows) {
			// The array is kept as given, not copied; each loader builds a fresh one. Firing a
			// data change clears the table's selection, which is why the loaders select a row
			// again afterwards.
			this.rows = rows;
			fireTableDataChanged();
		}

		public int getRowCount() {
			return rows.length;
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int column) {
			return columns[column];
		}

		public Object getValueAt(int row, int column) {
			// The cells come straight from the row arrays, so each row must have as many values as
			// there are columns.
			return rows[row][column];
		}
	}
}
