/*
 * Shows a chassis's SRP configuration in five tabs and sends the user's changes back to its
 * SrpManager. The constructor refreshes the manager, builds each tab (which creates the table
 * models), fills every table and registers as listener. Each button gathers its input on the event
 * thread and hands an Operation to perform, which runs it on a new thread and reports done or
 * failed back on the event thread. The manager's change events call showLater, which re-reads the
 * affected tables on the event thread. The show method keeps the selected row objects selected
 * across each re-read.
 */
package com.renlara.storage;

import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;
import com.renlara.lib.ui.HexStringTextField;
import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MOFactory;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpChangeListener;
import com.renlara.mo.SrpEvent;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpManager;
import com.renlara.mo.SrpTarget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The storage manager of a gateway chassis: its SRP initiators with their WWPN bindings, targets,
 * LUNs, ITLs and global policies, a tab each, from the SrpManager of the chassis session and kept
 * current through its change events.  The operations run off the event thread; the manager's
 * events then bring the tables up to date.
 */
public class StorageManager extends JFrame implements SrpChangeListener {

    /**
     * Index 0 means POLICY_RESTRICTED and index 1 any other policy, both in the policy combo boxes
     * and in the ITL access column.
     */
    static final String[] POLICIES = { "restricted", "unrestricted" }; // POLICY_RESTRICTED, POLICY_UNRESTRICTED
    /**
     * Each kind is put into the property names built by globalName, and ITL_KIND_TITLES[k] titles
     * the panel of ITL_KINDS[k].
     */
    static final String[] ITL_KINDS = { "Itl", "SeqItl" };
    static final String[] ITL_KIND_TITLES = { "Random access LUN defaults", "Sequential LUN defaults" };
    /**
     * NUMBERS and NUMBER_LABELS are matched by index, as are SWITCHES with SWITCH_LABELS and
     * POLICY_NAMES with POLICY_LABELS; the arrays of widgets below are sized from them.
     */
    static final String[] NUMBERS = { "HiMark", "MaxRetry", "MinIoTimeout" };
    static final String[] NUMBER_LABELS = { "High mark", "Max retries", "Min I/O timeout (s)" };
    static final String[] SWITCHES = { "DynamicPathAffinity", "DynamicGatewayPortLoadBalancing",
        "DynamicStoragePortLoadBalancing", "DynamicGatewayPortFailover", "DynamicStoragePortFailover" };
    static final String[] SWITCH_LABELS = { "Dynamic path affinity", "Gateway port load balancing",
        "Storage port load balancing", "Gateway port failover", "Storage port failover" };
    /**
     * These are complete property names, whereas NUMBERS and SWITCHES are only suffixes that
     * globalName completes for each ITL kind.
     */
    static final String[] POLICY_NAMES = { "tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy",
        "tsSrpGlobalDefaultGatewayPortMaskPolicy", "tsSrpGlobalDefaultLunPolicy" };
    static final String[] POLICY_LABELS = { "Initiator-target port mask policy", "Gateway port mask policy",
        "LUN policy" };

    /**
     * All data shown comes from this manager; showing reads it and every operation writes through
     * it.
     */
    private SrpManager manager;

    /**
     * The models and tables are assigned by the create*Tab methods, so those must run before any
     * show* method.
     */
    private RowModel initiatorModel;
    private RowModel bindingModel;
    private RowModel targetModel;
    private RowModel lunModel;
    private RowModel itlModel;
    private JTable initiatorTable;
    private JTable targetTable;
    private JTable lunTable;
    private JTable itlTable;
    /**
     * Shows the running or last operation with ": done" or ": failed", or the message of a failed
     * read of the globals.
     */
    private JLabel statusLabel = new JLabel(" ");

    private JCheckBox srpEnabled = new JCheckBox("SRP enabled");
    /**
     * policies[i] edits POLICY_NAMES[i]; numbers[k][i] and switches[k][i] edit the settings
     * NUMBERS[i] and SWITCHES[i] of ITL kind k.
     */
    private JComboBox[] policies = new JComboBox[POLICY_NAMES.length];
    private JTextField[][] numbers = new JTextField[ITL_KINDS.length][NUMBERS.length];
    private JCheckBox[][] switches = new JCheckBox[ITL_KINDS.length][SWITCHES.length];

    /** Reads the SRP configuration of the chassis of session; a failure to read it throws. */
    public StorageManager(JFrame parent, SnmpSession session) throws MoException {
        super("Storage Manager - " + session.getHostAddress());
        // Without a parent the frame keeps the default icon.
        if (parent != null)
            setIconImage(parent.getIconImage());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // A MoException from getting or refreshing the manager leaves the constructor, so the
        // caller gets no frame.
        manager = MOFactory.getSrpManager(session);
        manager.refreshAsNecessary();

        // Building the tabs here creates every model and table that the show* calls below fill.
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Initiators", createInitiatorsTab());
        tabs.addTab("Targets", createTargetsTab());
        tabs.addTab("LUNs", createLunsTab());
        tabs.addTab("ITLs", createItlsTab());
        tabs.addTab("Global Policies", createGlobalsTab());

        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The refresh runs off the event thread; whatever it changes reaches the tables
                // through the listener events, not through this action.
                perform("Refresh", new Operation() {
                    public void run() throws MoException {
                        manager.refreshAsNecessary();
                    }
                });
            }
        });
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        south.add(statusLabel, BorderLayout.CENTER);
        south.add(refresh, BorderLayout.EAST);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);

        // The tables are filled and the listener added while holding the manager's lock object, so
        // any change made under that lock falls either before the first fill or after
        // registration, where its event re-shows it.
        synchronized (manager.getLockObj()) {
            showInitiators();
            showTargets();
            showLuns();
            showItls();
            showGlobals();
            manager.addSrpChangeListener(this);
        }
    }

    public void dispose() {
        // Unregistering stops later events from queueing re-reads for a closed frame.
        manager.removeSrpChangeListner(this);
        super.dispose();
    }

    // ---- tabs

    private JPanel createInitiatorsTab() {
        // The default case serves column 4, the status.
        initiatorModel = new RowModel(new String[] { "GUID", "Extension", "Description", "WWNN", "Status" }) {
            Object getValue(Object row, int column) {
                SrpInitiator initiator = (SrpInitiator) row;
                switch (column) {
                    case 0 :
                        return initiator.getGuid();
                    case 1 :
                        return initiator.getExtension();
                    case 2 :
                        return initiator.getDescription();
                    case 3 :
                        return initiator.getWwnn();
                    default :
                        return initiator.getStatus();
                }
            }
        };
        // Single selection, so selected() yields the one initiator whose bindings the lower table
        // lists.
        initiatorTable = createTable(initiatorModel, ListSelectionModel.SINGLE_SELECTION);
        bindingModel = new RowModel(new String[] { "FC port (card/port)", "WWPN" }) {
            Object getValue(Object row, int column) {
                PortWwpnBinding binding = (PortWwpnBinding) row;
                InterfacePortId port = binding.getPortId();
                return column == 0 ? port.toString() : (Object) binding.getWwpn();
            }
        };
        // Any change of selection, including one made by show() while re-selecting, re-lists the
        // bindings.
        initiatorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                showBindings();
            }
        });
        JPanel bindings = new JPanel(new BorderLayout());
        bindings.setBorder(BorderFactory.createTitledBorder("WWPN bindings of the selected initiator"));
        bindings.add(new JScrollPane(createTable(bindingModel, ListSelectionModel.SINGLE_SELECTION)));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(initiatorTable), bindings);
        // The initiator table gets 60% of any extra height and the binding table the rest.
        split.setResizeWeight(0.6);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Add...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addInitiator();
            }
        }));
        buttons.add(button("Remove", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final SrpInitiator initiator = (SrpInitiator) selected(initiatorTable, initiatorModel);
                // With no selection or a declined confirmation nothing is sent.
                if (initiator != null
                    && Util.confirmMessage(StorageManager.this, "Remove Initiator", "Remove initiator " + initiator + "?"))
                    perform("Removing initiator", new Operation() {
                        public void run() throws MoException {
                            manager.removeInitiator(initiator);
                        }
                    });
            }
        }));
        buttons.add(button("Change ID...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeInitiatorId();
            }
        }));
        buttons.add(button("Description...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final SrpInitiator initiator = (SrpInitiator) selected(initiatorTable, initiatorModel);
                if (initiator == null)
                    return;
                // A cancelled dialog gives null and sends nothing; an empty entry still sets an
                // empty description.
                final String descr = JOptionPane.showInputDialog(StorageManager.this, "Description:",
                    initiator.getDescription());
                if (descr != null)
                    perform("Changing the description", new Operation() {
                        public void run() throws MoException {
                            initiator.setDescription(descr);
                        }
                    });
            }
        }));
        buttons.add(button("Discover LUNs", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final SrpInitiator initiator = (SrpInitiator) selected(initiatorTable, initiatorModel);
                if (initiator != null)
                    perform("Discovering the LUNs of " + initiator.getDescription(), new Operation() {
                        public void run() throws MoException {
                            initiator.discoverLuns();
                        }
                    });
            }
        }));
        return tab(split, buttons);
    }

    private JPanel createTargetsTab() {
        targetModel = new RowModel(new String[] { "WWPN", "Description", "LUNs", "Status" }) {
            Object getValue(Object row, int column) {
                SrpTarget target = (SrpTarget) row;
                switch (column) {
                    case 0 :
                        return target.getWwpn();
                    case 1 :
                        return target.getDescription();
                    case 2 :
                        // Each time the cell is painted it asks the manager for the target's LUNs
                        // and shows how many there are.
                        return new Integer(manager.getLuns(target).length);
                    default :
                        return target.isActive() ? "active" : "inactive";
                }
            }
        };
        targetTable = createTable(targetModel, ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Remove", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final SrpTarget target = (SrpTarget) selected(targetTable, targetModel);
                if (target != null
                    && Util.confirmMessage(StorageManager.this, "Remove Target", "Remove target " + target.getWwpn() + "?"))
                    perform("Removing target", new Operation() {
                        public void run() throws MoException {
                            manager.removeTarget(target);
                        }
                    });
            }
        }));
        return tab(new JScrollPane(targetTable), buttons);
    }

    private JPanel createLunsTab() {
        lunModel = new RowModel(new String[] { "Logical ID", "Description", "Inquiry data", "Category", "Targets",
            "Status" }) {
            Object getValue(Object row, int column) {
                SrpLun lun = (SrpLun) row;
                switch (column) {
                    case 0 :
                        return lun.getLogicalId();
                    case 1 :
                        return lun.getDescription();
                    case 2 :
                        return lun.getInquiryData();
                    case 3 :
                        // Category 2 is shown as sequential and every other value as random.
                        return lun.getDeviceCategory() == 2 ? "sequential" : "random";
                    case 4 :
                        // The number of target WWPNs the LUN lists.
                        return new Integer(lun.getTargetWwpns().size());
                    default :
                        return lun.getStatus();
                }
            }
        };
        lunTable = createTable(lunModel, ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Remove", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final SrpLun lun = (SrpLun) selected(lunTable, lunModel);
                if (lun != null
                    && Util.confirmMessage(StorageManager.this, "Remove LUN", "Remove LUN " + lun.getLogicalId() + "?"))
                    perform("Removing LUN", new Operation() {
                        public void run() throws MoException {
                            manager.removeLun(lun);
                        }
                    });
            }
        }));
        return tab(new JScrollPane(lunTable), buttons);
    }

    private JPanel createItlsTab() {
        itlModel = new RowModel(new String[] { "Initiator", "Target WWPN", "FC LUN", "SRP LUN", "LUN", "Access",
            "Status" }) {
            Object getValue(Object row, int column) {
                SrpItl itl = (SrpItl) row;
                switch (column) {
                    case 0 :
                        return itl.getInitiator().getDescription();
                    case 1 :
                        return itl.getTarget().getWwpn();
                    case 2 :
                        return itl.getFcLunId();
                    case 3 :
                        return itl.getSrpLunId();
                    case 4 :
                        return itl.getLun().getDescription();
                    case 5 :
                        // A policy of POLICY_RESTRICTED shows "restricted" and any other value
                        // "unrestricted".
                        return itl.getLunPolicy() == SrpManager.POLICY_RESTRICTED ? POLICIES[0] : POLICIES[1];
                    default :
                        return itl.getStatus();
                }
            }
        };
        // Several ITLs can be selected so that one access button acts on all of them.
        itlTable = createTable(itlModel, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The number picks which of the three collections passed to modifyItlAccess gets the
        // selected ITLs.
        buttons.add(itlAccessButton("Grant Access", 1));
        buttons.add(itlAccessButton("Restrict Access", 0));
        buttons.add(itlAccessButton("Default Access", 2));
        return tab(new JScrollPane(itlTable), buttons);
    }

    /** A button that gives the selected ITLs access (list 1), restricts them (0) or sets the default (2). */
    private JButton itlAccessButton(final String text, final int list) {
        return button(text, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tables have no sorter, so the selected view rows are also model rows.
                int[] rows = itlTable.getSelectedRows();
                if (rows.length == 0)
                    return;
                // Only the chosen slot is filled and the other two stay null; Restrict Access with
                // rows 2 and 5 selected sends ([ITL of row 2, ITL of row 5], null, null).
                final Collection[] lists = new Collection[3];
                lists[list] = new ArrayList();
                for (int i = 0; i < rows.length; i++)
                    lists[list].add(itlModel.getRow(rows[i]));
                // The ITLs were taken from the model on the event thread, so a table re-read
                // during the operation does not change what is sent.
                perform(text, new Operation() {
                    public void run() throws MoException {
                        manager.modifyItlAccess(lists[0], lists[1], lists[2]);
                    }
                });
            }
        });
    }

    private JPanel createGlobalsTab() {
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds the SRP checkbox across both columns, then comes a label and combo box row
        // per policy, then the ITL kind panels across both columns.
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 6, 3, 6);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        form.add(srpEnabled, c);
        c.gridwidth = 1;
        for (int i = 0; i < POLICY_NAMES.length; i++) {
            policies[i] = new JComboBox(POLICIES);
            c.gridy++;
            c.gridx = 0;
            form.add(new JLabel(POLICY_LABELS[i]), c);
            c.gridx = 1;
            form.add(policies[i], c);
        }
        JPanel kinds = new JPanel(new GridLayout(ITL_KINDS.length, 1, 0, 6));
        for (int k = 0; k < ITL_KINDS.length; k++) {
            // Two columns with as many rows as needed: three label and field rows for the numbers,
            // then the five switches two per row, the last cell left empty.
            JPanel kind = new JPanel(new GridLayout(0, 2, 4, 2));
            kind.setBorder(BorderFactory.createTitledBorder(ITL_KIND_TITLES[k]));
            for (int i = 0; i < NUMBERS.length; i++) {
                numbers[k][i] = new JTextField(6);
                kind.add(new JLabel(NUMBER_LABELS[i]));
                kind.add(numbers[k][i]);
            }
            for (int i = 0; i < SWITCHES.length; i++) {
                switches[k][i] = new JCheckBox(SWITCH_LABELS[i]);
                kind.add(switches[k][i]);
            }
            kinds.add(kind);
        }
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        form.add(kinds, c);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Apply", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyGlobals();
            }
        }));
        JPanel top = new JPanel(new BorderLayout());
        // At the north the form keeps its preferred height instead of stretching over the scroll
        // pane.
        top.add(form, BorderLayout.NORTH);
        return tab(new JScrollPane(top), buttons);
    }

    // ---- showing what the manager holds

    private void showInitiators() {
        show(initiatorTable, initiatorModel, manager.getInitiators());
        // The initiator selection may have changed, so the bindings are re-listed from it.
        showBindings();
    }

    private void showBindings() {
        // With no initiator selected the binding table is emptied.
        SrpInitiator initiator = (SrpInitiator) selected(initiatorTable, initiatorModel);
        List bindings = new ArrayList();
        if (initiator != null)
            bindings.addAll(Arrays.asList(initiator.getWwpnBindings()));
        // Sorting by port id keeps the bindings in the same order on every re-read.
        Collections.sort(bindings, new Comparator() {
            public int compare(Object a, Object b) {
                return ((PortWwpnBinding) a).getPortId().compareTo(((PortWwpnBinding) b).getPortId());
            }
        });
        bindingModel.setRows(bindings);
    }

    private void showTargets() {
        show(targetTable, targetModel, manager.getTargets());
    }

    private void showLuns() {
        // The LUNs are copied into a new list, so sorting by logical ID does not reorder the
        // manager's collection.
        List luns = new ArrayList(manager.getAllLuns());
        Collections.sort(luns, new Comparator() {
            public int compare(Object a, Object b) {
                return ((SrpLun) a).getLogicalId().compareTo(((SrpLun) b).getLogicalId());
            }
        });
        show(lunTable, lunModel, luns);
    }

    private void showItls() {
        // The manager gives the ITLs as an array, which is wrapped as a list for show.
        show(itlTable, itlModel, Arrays.asList(manager.getItls()));
    }

    private void showGlobals() {
        try {
            // The casts rely on the manager giving a Boolean for the enable flag and for switches
            // and an Integer for policies.
            srpEnabled.setSelected(((Boolean) manager.getProperty("tsSrpGlobalEnable")).booleanValue());
            for (int i = 0; i < POLICY_NAMES.length; i++)
                policies[i].setSelectedIndex(((Integer) manager.getProperty(POLICY_NAMES[i])).intValue()
                    == SrpManager.POLICY_RESTRICTED ? 0 : 1);
            for (int k = 0; k < ITL_KINDS.length; k++) {
                for (int i = 0; i < NUMBERS.length; i++)
                    numbers[k][i].setText(manager.getProperty(globalName(k, NUMBERS[i])).toString());
                for (int i = 0; i < SWITCHES.length; i++)
                    switches[k][i].setSelected(((Boolean) manager.getProperty(globalName(k, SWITCHES[i]))).booleanValue());
            }
        } catch (MoException e) {
            // The first failing property stops the read; widgets not yet reached keep their
            // earlier values.
            setStatus(e.getMessage());
        }
    }

    /** Shows rows in a table, keeping the selection of the rows still there. */
    private void show(JTable table, RowModel model, Collection rows) {
        // Setting the rows fires a data change that clears the JTable selection, so the selected
        // row objects are remembered first.
        int[] selected = table.getSelectedRows();
        List keep = new ArrayList();
        for (int i = 0; i < selected.length; i++)
            keep.add(model.getRow(selected[i]));
        model.setRows(rows);
        for (int i = 0; i < model.getRowCount(); i++)
            if (keep.contains(model.getRow(i)))
                table.addRowSelectionInterval(i, i);
    }

    /**
     * Events arrive on the thread that refreshed the manager, so the re-read is queued onto the
     * event thread.
     */
    private void showLater(final int what) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                switch (what) {
                    case 0 :
                        showInitiators();
                        // The ITL table shows initiator descriptions, target WWPNs and LUN
                        // descriptions, so a change to any of those re-shows it as well.
                        showItls();
                        break;
                    case 1 :
                        showTargets();
                        showItls();
                        break;
                    case 2 :
                        showLuns();
                        // Targets are re-shown because their LUN count column depends on the LUNs.
                        showTargets();
                        showItls();
                        break;
                    case 3 :
                        showItls();
                        break;
                    default :
                        showGlobals();
                }
            }
        });
    }

    // ---- SrpChangeListener: the manager's events, on the thread that refreshed it

    public void initiatorsAdded(SrpEvent event) {
        // Additions, removals and changes of initiators all re-show the same tables (code 0); the
        // other groups below map likewise to codes 1 to 4.
        showLater(0);
    }

    public void initiatorsRemoved(SrpEvent event) {
        showLater(0);
    }

    public void initiatorsChanged(SrpEvent event) {
        showLater(0);
    }

    public void targetsAdded(SrpEvent event) {
        showLater(1);
    }

    public void targetsRemoved(SrpEvent event) {
        showLater(1);
    }

    public void targetsChanged(SrpEvent event) {
        showLater(1);
    }

    public void lunsAdded(SrpEvent event) {
        showLater(2);
    }

    public void lunsRemoved(SrpEvent event) {
        showLater(2);
    }

    public void lunsChanged(SrpEvent event) {
        showLater(2);
    }

    public void itlsAdded(SrpEvent event) {
        showLater(3);
    }

    public void itlsRemoved(SrpEvent event) {
        showLater(3);
    }

    public void itlsChanged(SrpEvent event) {
        showLater(3);
    }

    public void globalsChanged(SrpEvent event) {
        showLater(4);
    }

    // gateways and initiator-target pairs are not shown

    public void gatewaysAdded(SrpEvent event) {
    }

    public void gatewaysRemoved(SrpEvent event) {
    }

    public void gatewaysChanged(SrpEvent event) {
    }

    public void itsAdded(SrpEvent event) {
    }

    public void itsRemoved(SrpEvent event) {
    }

    public void itsChanged(SrpEvent event) {
    }

    // ---- operations

    /**
    * Asks for the GUID, extension, description and WWNN of a new initiator (a blank WWNN: the one
    * the chassis recommends) and adds it, then binds the WWPNs the chassis recommends on every FC
    * port if asked.
    */
    private void addInitiator() {
        final HexStringTextField guid = new HexStringTextField(24, 8);
        final HexStringTextField ext = new HexStringTextField(24, 8);
        ext.setText("00:00:00:00:00:00:00:00");
        final JTextField descr = new JTextField(24);
        final HexStringTextField wwnn = new HexStringTextField(24, 8);
        final JCheckBox bind = new JCheckBox("Bind the recommended WWPNs on all FC ports", true);
        JPanel form = form(new String[] { "GUID", "Extension", "Description", "WWNN (blank: recommended)", "" },
            new java.awt.Component[] { guid, ext, descr, wwnn, bind });
        // Cancelling or closing the dialog adds nothing.
        if (JOptionPane.showConfirmDialog(this, form, "Add Initiator", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        // parseId shows its own error message and returns null for a bad field; a blank WWNN stays
        // null to ask for the recommended one.
        final AddressId g = parseId(guid, "GUID");
        final AddressId x = parseId(ext, "Extension");
        final AddressId w = wwnn.getText().trim().length() == 0 ? null : parseId(wwnn, "WWNN");
        // && binds tighter than ||, so this stops on a bad GUID, a bad extension or a non-blank
        // WWNN that failed to parse; a blank WWNN with good GUID and extension goes on.
        if (g == null || x == null || wwnn.getText().trim().length() != 0 && w == null)
            return;
        perform("Adding initiator", new Operation() {
            public void run() throws MoException {
                // The recommended WWNN is asked for here, on the worker thread, only when none was
                // entered.
                manager.addInitiator(g, x, descr.getText(), w != null ? w : manager.getRecommendedWwnn(g, x));
                Collection ports = manager.getAllFcPorts();
                // The initiator stays added even when no binding is made, because the box was
                // cleared or there are no FC ports.
                if (!bind.isSelected() || ports.isEmpty())
                    return;
                // The ifIndex of each FC port, in the order the collection gives them.
                int[] ifIndices = new int[ports.size()];
                int i = 0;
                for (Iterator iter = ports.iterator(); iter.hasNext();)
                    ifIndices[i++] = ((InterfacePortId) iter.next()).getIfIndex();
                PortWwpnBinding[] bindings = manager.getRecommendedWwpns(g, x, ifIndices);
                // The new initiator is looked up by GUID and extension after the add; if none is
                // found the MoException makes perform report the operation as failed.
                SrpInitiator added = findInitiator(g, x);
                if (added == null)
                    throw new MoException("The initiator was not added");
                added.updateWwpnBindings(bindings);
            }
        });
    }

    private void changeInitiatorId() {
        final SrpInitiator initiator = (SrpInitiator) selected(initiatorTable, initiatorModel);
        if (initiator == null)
            return;
        HexStringTextField guid = new HexStringTextField(24, 8);
        // The fields start with the current ID as AddressId prints it, which parseId then has to
        // read back.
        guid.setText(initiator.getGuid().toString());
        HexStringTextField ext = new HexStringTextField(24, 8);
        ext.setText(initiator.getExtension().toString());
        JPanel form = form(new String[] { "New GUID", "New extension" }, new java.awt.Component[] { guid, ext });
        if (JOptionPane.showConfirmDialog(this, form, "Change Initiator ID", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        final AddressId g = parseId(guid, "GUID");
        final AddressId x = parseId(ext, "Extension");
        if (g != null && x != null)
            perform("Changing the initiator ID", new Operation() {
                public void run() throws MoException {
                    // The old ID is read from the initiator when the operation runs and sent with
                    // the new one.
                    manager.changeInitiatorId(initiator.getGuid(), initiator.getExtension(), g, x);
                }
            });
    }

    private void applyGlobals() {
        // All global settings are sent every time, not only those the user changed.
        final Map props = new HashMap();
        props.put("tsSrpGlobalEnable", Boolean.valueOf(srpEnabled.isSelected()));
        for (int i = 0; i < POLICY_NAMES.length; i++)
            props.put(POLICY_NAMES[i], new Integer(policies[i].getSelectedIndex() == 0 ? SrpManager.POLICY_RESTRICTED
                : SrpManager.POLICY_UNRESTRICTED));
        for (int k = 0; k < ITL_KINDS.length; k++) {
            for (int i = 0; i < NUMBERS.length; i++) {
                try {
                    // The text is trimmed first, so " 12 " gives 12.
                    props.put(globalName(k, NUMBERS[i]), Integer.valueOf(numbers[k][i].getText().trim()));
                } catch (NumberFormatException e) {
                    // One unparseable number stops the whole apply before anything is sent; "abc"
                    // in a High mark field gives "High mark is not a number: abc".
                    Util.errorMessage(this, NUMBER_LABELS[i] + " is not a number: " + numbers[k][i].getText());
                    return;
                }
            }
            for (int i = 0; i < SWITCHES.length; i++)
                props.put(globalName(k, SWITCHES[i]), Boolean.valueOf(switches[k][i].isSelected()));
        }
        perform("Setting the global policies", new Operation() {
            public void run() throws MoException {
                // All settings go to the manager in one setProperties call.
                manager.setProperties(props);
            }
        });
    }

    /**
     * Like Runnable, but run may throw the MoException of the manager calls.
     */
    interface Operation {
        void run() throws MoException;
    }

    /** Runs an operation on a thread of its own; a failure is shown when it ends. */
    private void perform(final String what, final Operation operation) {
        // The status and wait cursor are set on the calling thread, which for every caller here is
        // the event thread.
        setStatus(what + "...");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Each call starts a new thread named by what, and nothing makes one operation wait for
        // another.
        new Thread(new Runnable() {
            public void run() {
                Exception error = null;
                try {
                    operation.run();
                } catch (Exception e) {
                    // Any Exception is caught, checked or not, and reported as failed; an Error is
                    // not caught.
                    error = e;
                }
                // A final copy, so the Runnable below can read it.
                final Exception failure = error;
                // The cursor, status and error dialog are updated on the event thread once the
                // operation has ended.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCursor(Cursor.getDefaultCursor());
                        setStatus(what + (failure == null ? ": done" : ": failed"));
                        if (failure != null)
                            Util.errorMessage(StorageManager.this, failure);
                    }
                });
            }
        }, what).start();
    }

    // ---- helpers

    private void setStatus(String text) {
        statusLabel.setText(text);
    }

    private SrpInitiator findInitiator(AddressId guid, AddressId ext) {
        // A linear scan of the manager's initiators; null when no GUID and extension pair matches.
        for (Iterator iter = manager.getInitiators().iterator(); iter.hasNext();) {
            SrpInitiator initiator = (SrpInitiator) iter.next();
            if (initiator.getGuid().equals(guid) && initiator.getExtension().equals(ext))
                return initiator;
        }
        return null;
    }

    /** The 8 octets of a field, or null after telling the user what is wrong */
    private AddressId parseId(JTextField field, String name) {
        try {
            // Text that does not parse and text that parses to other than 8 bytes both get the
            // same error message and null.
            AddressId id = new AddressId(field.getText());
            if (id.getValue().length == 8)
                return id;
        } catch (NumberFormatException e) {
        }
        Util.errorMessage(this, name + " must be 8 bytes in hex, such as 00:05:ad:00:00:00:00:01");
        return null;
    }

    private static String globalName(int kind, String setting) {
        // Kind 1 with "HiMark" gives "tsSrpGlobalDefaultSeqItlHiMark".
        return "tsSrpGlobalDefault" + ITL_KINDS[kind] + setting;
    }

    private static Object selected(JTable table, RowModel model) {
        // getSelectedRow gives the first selected row, or -1 when none is selected, which becomes
        // null.
        int row = table.getSelectedRow();
        return row < 0 ? null : model.getRow(row);
    }

    private static JTable createTable(RowModel model, int selectionMode) {
        JTable table = new JTable(model);
        table.setSelectionMode(selectionMode);
        return table;
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    private static JPanel tab(java.awt.Component content, JPanel buttons) {
        JPanel tab = new JPanel(new BorderLayout());
        tab.add(content, BorderLayout.CENTER);
        tab.add(buttons, BorderLayout.SOUTH);
        return tab;
    }

    private static JPanel form(String[] labels, java.awt.Component[] fields) {
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        // labels and fields are matched by index, label in column 0 and field in column 1, one row
        // each; an empty label leaves column 0 blank for a checkbox.
        for (int i = 0; i < labels.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            form.add(new JLabel(labels[i]), c);
            c.gridx = 1;
            form.add(fields[i], c);
        }
        return form;
    }

    /** The rows of a table, one object each, and what each column shows of it */
    abstract static class RowModel extends AbstractTableModel {
        private String[] columns;
        private Vector rows = new Vector();

        RowModel(String[] columns) {
            this.columns = columns;
        }

        abstract Object getValue(Object row, int column);

        void setRows(Collection rows) {
            // The rows are copied into a new Vector, so later changes to the collection passed in
            // do not reach the table.
            this.rows = new Vector(rows);
            // Tells the JTable to redraw everything, which also clears its selection.
            fireTableDataChanged();
        }

        Object getRow(int row) {
            // An index outside the rows makes Vector throw ArrayIndexOutOfBoundsException.
            return rows.elementAt(row);
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public Object getValueAt(int row, int column) {
            return getValue(rows.elementAt(row), column);
        }
    }
}
