/*
 * A modal Swing dialog for adding or editing a bridge group between an Ethernet port and an
 * InfiniBand port, handed out by a TsBridgingManager. showAddGroup or showEditGroup fills the form
 * from a TsBridgeGroup through setValues, then shows the dialog. A second, lazily built dialog
 * lets the user pick each port, and stores the result in enPort or ibPort. On OK, okAction
 * validates the fields and builds or updates the group, then runs an ApplyTask on a new thread.
 * StatusMonitor reports back by setting actionSuceeded and closing the dialog on success; the show
 * methods then return that flag.
 */
package com.renlara.dm.dialogs;

import com.renlara.lib.ui.BusyablePane;
import com.renlara.lib.ui.HexStringTextField;
import com.renlara.lib.ui.PropertiesPanel;
import com.renlara.lib.ui.TsDialog;
import com.renlara.mo.EnRdncyMemberBinding;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.SubnetPrefix;
import com.renlara.mo.TsBridgeEnd;
import com.renlara.mo.TsBridgeGroup;
import com.renlara.mo.TsBridgePort;
import com.renlara.mo.TsBridgingManager;
import com.renlara.storage.AbstractStatusDisplayer;
import com.renlara.storage.AbstractTask;
import com.renlara.storage.StatusDisplayer;
import com.renlara.storage.StatusMsg;
import com.galtetix.dm.Discover;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Allows to edit properties of a Ethernet/IB Bridge group
 * 
 */
public class BridgeGroupPropertiesDialog extends TsDialog {

    /**
     * Label text shown in the port fields and placed at index 0 of each port combo model; index 0
     * always means no port is assigned.
     */
    private static final String UNASSIGNED_PORT_STRING = "none";
    /**
     * Card names for portPanel's CardLayout; the choose actions show one card so the single port
     * dialog can serve both port kinds.
     */
    private static final String EN_PORT_PANEL_KEY = "enPanel";
    private static final String IB_PORT_PANEL_KEY = "ibPanel";
    /**
     * Prefix text that selects auto-detection: getSubnetPrefix compares the raw field text to it
     * and then skips the prefix length field.
     */
    private static final String AUTO_DETECT_ADDR = "0.0.0.0";
    /**
     * Length used for the placeholder prefix in showAddGroup; setValues shows a length of 0 as an
     * empty field.
     */
    private static final int DEFAULT_SUBNET_PREFIX_LEN = 0;
    /**
     * Combo index i stands for loop protection method i + 1, so "none" is method 1 and "one" is
     * method 2 (see setValues and getLoopProtectionMethod).
     */
    private static final String[] PROTECTION_METHOD_OPTIONS = { "none", "one" };
    /**
     * Passed to ApplyTask.init to choose between manager.addBridgeGroup and
     * manager.updateBridgeGroup.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_UPDATE = 2;

    private JTextField idField;
    private JTextField prefixLenField;
    private JTextField nameField;
    private JTextField prefixField;
    private JTextField enPortField;
    private JTextField ibPortField;
    private JTextField enNextHopField;
    private JTextField ibNextHopField;
    private JComboBox enPortCombo;
    private JComboBox ibPortCombo;
    private JTextField vlanField;
    private HexStringTextField pkeyField;
    private JCheckBox bcForwardingBox;
    private JCheckBox ipMulticastBox;
    private JComboBox protectionMethodCombo;
    private JLabel rdncyGrpLabel;
    private JLabel adminPriorityLabel;
    private JLabel operPriorityLabel;
    private JLabel rdncyGrpField;
    private JLabel adminPriorityField;
    private JLabel operPriorityField;
    private JButton okBtn;
    private JButton cancelBtn;
    private JButton helpBtn;
    private JButton enPortBtn;
    private JButton ibPortBtn;
    /**
     * Owner dialog, used as the parent of error messages and to center this dialog.
     */
    private JDialog parent;
    private JPanel portPanel;
    private CardLayout portPanelLayout;
    /**
     * Built on first use by getPortDialog, together with vlanField, pkeyField and both port
     * combos; those fields stay null until then.
     */
    private TsDialog portDialog;
    /**
     * Wraps the whole content pane; StatusMonitor toggles its busy state while ApplyTask runs.
     */
    private BusyablePane busyPane;
    
    private TsBridgingManager manager;
    /**
     * In edit mode, the group being edited; in add mode, a placeholder from showAddGroup that is
     * used only to query available ports and to create port objects.
     */
    private TsBridgeGroup group;
    /**
     * Working port choices, set by setValues and editPortAction; null means unassigned. They reach
     * the group only in okAction.
     */
    private TsBridgePort enPort;
    private TsBridgePort ibPort;
    
    /**
     * Chooses between the update and add paths in okAction.
     */
    private boolean isEdit = false;
    /**
     * Tells editPortAction which card the shared port dialog was opened for; chooseEnetPortAction
     * sets it to true and chooseIbPortAction sets it to false.
     */
    private boolean editingEnetPort = false;

    /**
     * Result of the last show call. It is reset to false before each show and set by
     * StatusMonitor.taskEnded once ApplyTask finishes.
     */
    private boolean actionSuceeded = false;
    /**
     * A single task instance is reused; okAction calls init on it before each new thread starts.
     */
    private ApplyTask applyTask = new ApplyTask();
    private Thread applyThread = null;
    private StatusDisplayer statusDisplay = null;
    
    /**
     * Builds the whole UI at once, so the show methods can be called straight away. A null manager
     * is rejected because each action depends on it.
     */
    public BridgeGroupPropertiesDialog(JDialog parent, TsBridgingManager mgr) {
        super(parent, true);
        
        if (mgr == null)
            throw new IllegalArgumentException("Null bridging manager.");
        this.manager = mgr;
        this.parent = parent;
        statusDisplay = new StatusMonitor(this);
        initUI();
    }

    /**
     * Invokes edit dialog customized to add bridge group
     */
    public boolean showAddGroup() {
        // The manager proposes the ID, but the ID field stays editable below, and getId checks the
        // user's value again.
        int groupId = manager.getNextGroupId();
        enPort = null;
        ibPort = null;
        idField.setText(String.valueOf(groupId));
        enPortField.setText(UNASSIGNED_PORT_STRING);
        ibPortField.setText(UNASSIGNED_PORT_STRING);
        InetAddress address = null;
        try {
            byte[] addrVals = { 0, 0, 0, 0 };
            address = InetAddress.getByAddress(addrVals);
        } catch (Exception e) {
            Util.errorMessage(parent.getContentPane(), e);
            return false;
        }
        int len = DEFAULT_SUBNET_PREFIX_LEN;
        SubnetPrefix prefix = new SubnetPrefix(address, len);
        
        // Argument order matches okAction: broadcast forwarding off, loop protection 2 (combo
        // index 1), IP multicast off, redundancy group 0, admin priority 0. The redundancy values
        // later come back through the hidden labels that setValues fills.
        group = manager.createBridgeGroup(groupId, "", prefix,
                address, address, false, 2,
                false, 0, 0);
        // setValues also loads enPort and ibPort from the placeholder, which overrides the nulls
        // set above.
        setValues(group);
        idField.setEditable(true);
        idField.setFocusable(true);
        idField.requestFocus();
        prefixField.setEditable(true);
        prefixField.setFocusable(true);
        prefixLenField.setEditable(true);
        prefixLenField.setFocusable(true);
        setTitle("Add Bridge Group");
        // Redundancy values are only shown, not edited, and in add mode they come from the
        // placeholder, so they are hidden.
        hideRedundancyFields();
        isEdit = false;
        okBtn.setText("Add");
        actionSuceeded = false;
        pack();
        // actionSuceeded is read only after show() returns. StatusMonitor sets it before it calls
        // dispose().
        show();
        return actionSuceeded;
    }

    /**
     * Invokes edit dialog for editing bridge group which can be modified
     */
    public boolean showEditGroup(TsBridgeGroup toEdit) {
        // Fields are filled before group is replaced. The ID and prefix become read-only because
        // okAction's edit path never writes them back to the group.
        setValues(toEdit);
        idField.setEditable(false);
        idField.setFocusable(false);
        nameField.requestFocus();
        prefixField.setEditable(false);
        prefixField.setFocusable(false);
        prefixLenField.setEditable(false);
        prefixLenField.setFocusable(false);
        setTitle("Edit Bridge Group");
        showRedundancyFields();
        isEdit = true;
        okBtn.setText("OK");
        group = toEdit;
        actionSuceeded = false;
        pack();
        show();
        return actionSuceeded;
    }

    /**
     * Copies every displayed property from bGroup into the form and loads the working port
     * selections. The redundancy binding must be non-null, because its values go into the labels.
     */
    private void setValues(TsBridgeGroup bGroup) {
        SubnetPrefix subnetPrefix = bGroup.getSubnetPrefix();
        idField.setText(String.valueOf(bGroup.getId()));
        nameField.setText(bGroup.getName());
        prefixField.setText(subnetPrefix.getAddress().getHostAddress());
        if (subnetPrefix.getPrefixLength() == 0) {
            prefixLenField.setText("");
        } else {
            prefixLenField
                    .setText(String.valueOf(subnetPrefix.getPrefixLength()));
        }
        enNextHopField.setText(bGroup.getEthernetNextHop().getHostAddress());
        ibNextHopField.setText(bGroup.getIbNextHop().getHostAddress());
        bcForwardingBox.setSelected(bGroup.isBroadcastForwardingEnabled());
        ipMulticastBox.setSelected(bGroup.isIpMulticastEnabled());
        // Methods are numbered from 1: method 2 selects index 1 ("one"). A value outside 1..2
        // gives an index the combo cannot select.
        protectionMethodCombo.setSelectedIndex(bGroup
                .getLoopProtectionMethod() - 1);
        EnRdncyMemberBinding binding = bGroup.getRedundancyBinding();
        rdncyGrpField.setText(String.valueOf(binding
                .getRedundancyGroupId()));
        adminPriorityField.setText(String.valueOf(binding
                .getAdminPriority()));
        operPriorityField.setText(String.valueOf(binding.getOperPriority()));
        enPort = bGroup.getEthernetPort();
        ibPort = bGroup.getIbPort();
        if (enPort != null) {
            enPortField.setText(enPort.toString());
        } else {
            enPortField.setText(UNASSIGNED_PORT_STRING);
        }
        if (ibPort != null) {
            ibPortField.setText(ibPort.toString());
        } else {
            ibPortField.setText(UNASSIGNED_PORT_STRING);
        }
    }

    private void showRedundancyFields() {
        setRdncyFieldsVisible(true);
    }

    private void hideRedundancyFields() {
        setRdncyFieldsVisible(false);
    }

    /**
     * The labels and values are hidden together, so PropertiesPanel rows stay aligned when the
     * section is hidden.
     */
    private void setRdncyFieldsVisible(boolean visible) {
        rdncyGrpLabel.setVisible(visible);
        adminPriorityLabel.setVisible(visible);
        operPriorityLabel.setVisible(visible);
        rdncyGrpField.setVisible(visible);
        adminPriorityField.setVisible(visible);
        operPriorityField.setVisible(visible);
    }

    // Initialization of GUI //////////////////////////////////////
    private void initUI() {
        // The ID column width matches the 1..384 range, and the name width matches getGroupName's
        // 20-character limit.
        idField = new JTextField(4);
        nameField = new JTextField(20);
        prefixField = new JTextField(13);
        prefixLenField = new JTextField(4);
        enPortField = new JTextField(18);
        // Port fields are display-only; they change only through the Select... buttons and
        // editPortAction.
        enPortField.setEditable(false);
        enPortField.setFocusable(false);
        ibPortField = new JTextField(18);
        ibPortField.setEditable(false);
        ibPortField.setFocusable(false);
        enNextHopField = new JTextField(13);
        ibNextHopField = new JTextField(13);
        bcForwardingBox = new JCheckBox("Enabled");
        ipMulticastBox = new JCheckBox("Enabled");
        protectionMethodCombo = new JComboBox(PROTECTION_METHOD_OPTIONS);
        rdncyGrpField = new JLabel();
        adminPriorityField = new JLabel();
        operPriorityField = new JLabel();

        // ID
        JPanel idPanel = new JPanel(new BorderLayout(5, 5));
        idPanel.add(idField, BorderLayout.WEST);
        // The range hint must stay in step with the check in getId.
        idPanel.add(new JLabel("1..384"), BorderLayout.CENTER);
        // Prefix
        JPanel prefixPanel = new JPanel(new BorderLayout(5, 5));
        prefixPanel.add(prefixField, BorderLayout.WEST);
        prefixPanel.add(new JLabel("(leave " + AUTO_DETECT_ADDR + " for auto-detect)"),
                BorderLayout.CENTER);
        // Prefix Len
        JPanel prefixLenPanel = new JPanel(new BorderLayout(5, 5));
        prefixLenPanel.add(prefixLenField, BorderLayout.WEST);
        prefixLenPanel.add(new JLabel("1..32"), BorderLayout.CENTER);
        // Name
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        namePanel.add(nameField);
        // Ethernet Port
        JPanel enPortPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        enPortPanel.add(enPortField);
        enPortPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        enPortPanel.add(createChooseEnetBtn());
        // InfiniBand Port
        JPanel ibPortPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ibPortPanel.add(ibPortField);
        ibPortPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        ibPortPanel.add(createChooseIbBtn());
        // Ethernet Next hop
        JPanel enHopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        enHopPanel.add(enNextHopField);
        // IB Next hop
        JPanel ibHopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ibHopPanel.add(ibNextHopField);
        // Loop protection method
        JPanel pMethodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pMethodPanel.add(protectionMethodCombo);
        // Main Panel
        setTitle("Bridge Group");
        // Pair order sets the row order of the form; the redundancy rows are added last so that
        // hiding them removes only the bottom of the form.
        PropertiesPanel propsPanel = new PropertiesPanel(5, 5, true);
        propsPanel.addPair("ID:", idPanel);
        propsPanel.addPair("Name:", nameField);
        propsPanel.addPair("Subnet Prefix:", prefixPanel);
        propsPanel.addPair("Prefix Length:", prefixLenPanel);
        propsPanel.addPair("Ethernet Port:", enPortPanel);
        propsPanel.addPair("InfiniBand Port:", ibPortPanel);
        propsPanel.addPair("Ethernet Next Hop:", enHopPanel);
        propsPanel.addPair("InfiniBand Next Hop:", ibHopPanel);
        propsPanel.addPair("Broadcast Forwarding:", bcForwardingBox);
        propsPanel.addPair("IP Multicast:", ipMulticastBox);
        propsPanel.addPair("Loop Protection Method:", pMethodPanel);
        rdncyGrpLabel = new JLabel("Redundancy Group:");
        adminPriorityLabel = new JLabel("Admin Failover Priority:");
        operPriorityLabel = new JLabel("Oper Failover Priority:");
        propsPanel.addPair(rdncyGrpLabel, rdncyGrpField);
        propsPanel.addPair(adminPriorityLabel, adminPriorityField);
        propsPanel.addPair(operPriorityLabel, operPriorityField);
        // Dialog panel
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.add(propsPanel, BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The busy pane replaces the content pane, so StatusMonitor can block input while the
        // apply thread runs.
        busyPane = new BusyablePane(mainPanel);
        setContentPane(busyPane);
        pack();
        setResizable(false);
        // The dialog is centered once, here, after pack has fixed its size; setResizable(false)
        // keeps that size.
        Util.centerOverComponent(parent.getContentPane(), this);
    }

    /**
     * The button is kept in a field as well as returned, so it can be reached after initUI.
     */
    private JButton createChooseEnetBtn() {
        enPortBtn = new JButton("Select...");
        enPortBtn.setMargin(new Insets(0, 2, 0, 2));
        enPortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseEnetPortAction();
            }
        });
        return enPortBtn;
    }

    private JButton createChooseIbBtn() {
        ibPortBtn = new JButton("Select...");
        ibPortBtn.setMargin(new Insets(0, 2, 0, 2));
        ibPortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseIbPortAction();
            }
        });
        return ibPortBtn;
    }

    /**
     * The port dialog is built once, then reused by both choose actions; each call changes only
     * the models and field text.
     */
    private JDialog getPortDialog() {
        if (portDialog == null) {
            portDialog = new TsDialog(this, true);
            // VLAN panel
            vlanField = new JTextField(4);
            pkeyField = new HexStringTextField(5, 2);
            pkeyField.setText("ff:ff");
            JPanel vlanPanel = new JPanel(new BorderLayout());
            vlanPanel.add(vlanField, BorderLayout.NORTH);
            vlanPanel.add(new JLabel("(Leave blank for untagged)"), BorderLayout.SOUTH);
            // Ethernet port panel
            enPortCombo = new JComboBox(new Object[] { UNASSIGNED_PORT_STRING });
            enPortCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Index 0 is "none", so the VLAN field can be edited only once a real
                        // Ethernet port is selected.
                        boolean editable = (enPortCombo.getSelectedIndex() != 0);
                        vlanField.setEditable(editable);
                        vlanField.setFocusable(editable);
                    }
                }
            });
            ibPortCombo = new JComboBox(new Object[] { UNASSIGNED_PORT_STRING });
            ibPortCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Same rule for the P_Key field: it can be edited only when a real
                        // InfiniBand port is selected.
                        boolean editable = (ibPortCombo.getSelectedIndex() != 0);
                        pkeyField.setEditable(editable);
                        pkeyField.setFocusable(editable);
                    }
                }
            });
            
            PropertiesPanel enPortPanel = new PropertiesPanel(5, 5, true);
            
            enPortPanel.addPair("Port:", enPortCombo);
            enPortPanel.addPair(new JLabel("VLAN:"), vlanPanel, GridBagConstraints.NORTHWEST);
            PropertiesPanel ibPortPanel = new PropertiesPanel(5, 5, true);
            ibPortPanel.addPair("Port:", ibPortCombo);
            ibPortPanel.addPair("P_Key:", pkeyField);
            // Both port panels share one CardLayout card area, so the dialog keeps one size for
            // either port kind.
            portPanelLayout = new CardLayout();
            portPanel = new JPanel(portPanelLayout);
            portPanel.add(enPortPanel, EN_PORT_PANEL_KEY);
            portPanel.add(ibPortPanel, IB_PORT_PANEL_KEY);
            // OK/Cancel button panel
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editPortAction();
                }
            });
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel closes the port dialog without touching enPort or ibPort.
                    portDialog.dispose();
                }
            });
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            // main panel
            JPanel portDialogPanel = new JPanel(new BorderLayout(5,5));
            portDialogPanel.add(portPanel, BorderLayout.CENTER);
            portDialogPanel.add(buttonPanel, BorderLayout.SOUTH);
            portDialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
            portDialog.setContentPane(portDialogPanel);
            portDialog.setTitle("Bridge Port");
            portDialog.pack();
            portDialog.setResizable(false);
            // Enter in the port dialog runs editPortAction.
            portDialog.setDefaultButton(okButton);
            Util.centerOverComponent(getContentPane(), portDialog);
        }
        return portDialog;
    }
    
    /**
     * One listener serves all three buttons and dispatches by event source, so the button fields
     * must be assigned before any click can arrive.
     */
    private Container createButtonPanel() {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                if (source == okBtn) {
                    okAction();
                } else if (source == cancelBtn) {
                    cancelAction();
                } else if (source == helpBtn) {
                    helpAction();
                }
            }
        };
        okBtn = new JButton("OK");
        okBtn.addActionListener(listener);
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(listener);
        helpBtn = new JButton("Help");
        helpBtn.addActionListener(listener);
        JPanel panel = new JPanel();
        panel.add(okBtn);
        panel.add(cancelBtn);
        panel.add(helpBtn);
        return panel;
    }

    // Fields //////////////////////////////
    
    protected int getId() throws Exception {
        // Text that does not parse keeps the value -1, so "abc" and "0" both fail the range check
        // with the same message.
        int id = -1;
        try {
            id = Integer.parseInt(idField.getText());
        } catch (NumberFormatException nfe) {
            //Invalid value will be handled later.
        }
        
        // These bounds must match the "1..384" hint in initUI.
        if (id < 1 || id > 384) {
            throw new Exception("Invalid group ID, the value must be from 1 to 384.");
        }
        return id;
    }
    
    protected String getGroupName() throws Exception {
        String name = nameField.getText();
        // The name is read again on return rather than reusing the checked value; the text is the
        // same unless the field changes between the two reads.
        if (name != null && name.length() > 20) {
            throw new Exception("Max length for bridge group name is 20 characters.");
        }
        return nameField.getText();
    }
    
    protected SubnetPrefix getSubnetPrefix() throws Exception {
        int len = 0;
        SubnetPrefix snPrefix = null;
        try{
            String prefixStr = prefixField.getText();
            // getByName also accepts host names and may do a DNS lookup on the event thread. An
            // empty string would resolve to the loopback address, so it is refused here.
            if (prefixStr.trim().length() == 0) {
                throw new UnknownHostException();
            }
            InetAddress address = InetAddress.getByName(prefixStr);
            if (!prefixStr.equals(AUTO_DETECT_ADDR)) {
                len = Integer.parseInt(prefixLenField.getText());
                if (len < 1 || len > 32) {
                    throw new Exception("Invalid subnet prefix length.");
                }
            }
            // The prefix is built only after the address and length checks pass; the catch blocks
            // turn lookup and parse failures into messages the user can read.
            snPrefix = new SubnetPrefix(address, len);
        }catch (UnknownHostException uhe) {
            throw new Exception("Invalid subnet prefix.");
        }catch (NumberFormatException nfe) {
            throw new Exception("Invalid subnet prefix length.");
        }
        return snPrefix;
    }
    
    /**
     * Resolves the field with InetAddress.getByName, which takes literal addresses and may also
     * resolve host names.
     */
    protected InetAddress getEthernetNextHop() throws Exception {
        try{
            // An empty field would resolve to the loopback address, so it is refused here.
            if (enNextHopField.getText().trim().length() == 0) {
                throw new UnknownHostException();
            }
            InetAddress address = InetAddress.getByName(enNextHopField.getText());
            return address;
        }catch (UnknownHostException e) {
            throw new Exception("Invalid Ethernet next hop.");
        }
    }
    
    /**
     * Same rule as getEthernetNextHop: an empty field is refused, because it would resolve to the
     * loopback address.
     */
    protected InetAddress getIbNextHop() throws Exception {
        try{
            if (ibNextHopField.getText().trim().length() == 0) {
                throw new UnknownHostException();
            }
            InetAddress address = InetAddress.getByName(ibNextHopField.getText());
            return address;
        }catch (UnknownHostException e) {
            throw new Exception("Invalid InfiniBand next hop.");
        }
    }
    
    /**
     * Returns -1 for an empty field (untagged). For example, "100" gives 100, and "4095" or "x"
     * give an error. Only call this after getPortDialog has created vlanField.
     */
    protected int getVlanTag() throws Exception {
        String vlanStr = vlanField.getText().trim();
        if (vlanStr.length() != 0) {
            int vlan = -1;
            try {
                vlan = Integer.parseInt(vlanStr);
            } catch(NumberFormatException nfe) {
                //vlan remains invalid = -1
            }
            // Text that does not parse stays -1 and fails here, so it is never taken as untagged.
            if (vlan < 0 || vlan > 4094) {
                throw new Exception("Invalid VLAN, valid values are 0 - 4094");
            }
            return vlan;
        } else {
            // untagged
            return -1;
        }
    }
    
    protected boolean getBroadcastForwardingEnabled() {
        return bcForwardingBox.isSelected();
    }
    
    protected boolean getIpMulticastEnabled() {
        return ipMulticastBox.isSelected();
    }
    
    /**
     * Reads the label that setValues filled, so in add mode the value comes from the placeholder
     * group, which is 0.
     */
    protected int getRedundancyGroupId() throws Exception {
        int id = -1;
        try{
            id = Integer.parseInt(rdncyGrpField.getText());
        }catch (NumberFormatException nfe) {
            //Invalid value will be handled later
        }
        // 0 is allowed here, unlike in getId; only negative or unparsable text fails.
        if (id < 0) {
            throw new Exception("Invalid redundancy group ID, the value must be an integer");
        }
        return id;
    }
    
    /**
     * Also reads a label filled by setValues; the placeholder's 0 passes, because only values
     * below 0 fail.
     */
    protected int getAdminPriority() throws Exception {
        int priority = -1;
        try {
            priority = Integer.parseInt(adminPriorityField.getText());
        } catch (NumberFormatException nfe) {
            //Invalid value will be handled later
        }
        if (priority < 0) {
            throw new Exception("Invalid Admin Failover Priority, the value must be an integer");
        }
        return priority;
    }

    /**
     * The inverse of the mapping in setValues: index 0 gives method 1, and index 1 gives method 2.
     */
    protected int getLoopProtectionMethod() {
        return protectionMethodCombo.getSelectedIndex() + 1;
    }
    
    
    // Action handlers /////////////////////////////////////
    
    protected void chooseEnetPortAction() {
        // Builds the port dialog first, because vlanField and enPortCombo are used below.
        JDialog pDialog = getPortDialog();
        // The manager's result is copied into a new list before sorting, so the collection the
        // manager returned is not reordered.
        List bridgeEnds = new ArrayList(manager.getAvailableEnetBridgeEnds(group));
        Collections.sort(bridgeEnds, new BridgeEndComparator());
        // Stays 0 ("none") when there is no current port, or when the current port is not among
        // the available ends.
        int index = 0;
        //enPort
        TsBridgePort port = enPort;
        vlanField.setText("");
        if (port != null) {
            InterfacePortId bpId = port.getPortId();
            InterfacePortId curPortId = null;
            for (int i=0; i<bridgeEnds.size(); i++) {
                curPortId = ((TsBridgeEnd)bridgeEnds.get(i)).getPortId();
                if (curPortId.equals(bpId)) {
                    // The offset of 1 accounts for "none" at model index 0; a match at list index
                    // 2 selects combo index 3.
                    index = i + 1;
                    break;
                }
            }
            // -1 means untagged
            if (port.getVlanTag() != -1) {
                vlanField.setText(String.valueOf(port.getVlanTag()));
            }
        }else{
            vlanField.setText("");
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(bridgeEnds.toArray());
        // The sorted ends fill indexes 1..n, and the string sits at index 0, which the item
        // listeners and editPortAction test for.
        model.insertElementAt(UNASSIGNED_PORT_STRING, 0);
        enPortCombo.setModel(model);
        enPortCombo.setSelectedIndex(index);
        portPanelLayout.show(portPanel, EN_PORT_PANEL_KEY);
        // Set before show, which returns only after the port dialog closes, so editPortAction sees
        // the right port kind.
        editingEnetPort = true;
        pDialog.show();
    }
    
    /**
     * Mirrors chooseEnetPortAction for the InfiniBand card; the P_Key field takes the place of the
     * VLAN field.
     */
    protected void chooseIbPortAction() {
        JDialog pDialog = getPortDialog();
        List bridgeEnds = new ArrayList(manager.getAvailableIbBridgeEnds(group));
        Collections.sort(bridgeEnds, new BridgeEndComparator());
        int index = 0;
        //ibPort
        TsBridgePort port = ibPort;
        if (port != null) {
            InterfacePortId bpId = port.getPortId();
            InterfacePortId curPortId = null;
            for (int i=0; i<bridgeEnds.size(); i++) {
                curPortId = ((TsBridgeEnd) bridgeEnds.get(i)).getPortId();
                if (curPortId.equals(bpId)) {
                    index = i+1;
                    break;
                }
            }
            // The current port's P_Key is shown as colon-separated hex; with no port, the field
            // falls back to the "ff:ff" text used when the dialog is built.
            pkeyField.setText(StringUtil.toHexString(port.getIbPkey(), ":"));
        } else {
            pkeyField.setText("ff:ff");
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(bridgeEnds.toArray());
        model.insertElementAt(UNASSIGNED_PORT_STRING, 0);
        ibPortCombo.setModel(model);
        ibPortCombo.setSelectedIndex(index);
        portPanelLayout.show(portPanel, IB_PORT_PANEL_KEY);
        editingEnetPort = false;
        pDialog.show();
    }
    
    /**
     * Applies the port dialog's choice to enPort or ibPort and the matching display field. On a
     * validation error it shows a message and returns, leaving the dialog open and the previous
     * port unchanged.
     */
    protected void editPortAction() {
        if (editingEnetPort) {
            if (enPortCombo.getSelectedIndex() == 0) {
                enPort = null;
                enPortField.setText(UNASSIGNED_PORT_STRING);
            }else{
                TsBridgeEnd be = (TsBridgeEnd) enPortCombo.getSelectedItem();
                try{
                    int vlanTag = getVlanTag();
                    // The port is created through the current group. In add mode that is the
                    // placeholder, and okAction later attaches the port to the new group.
                    enPort = group.createEthernetPort(be, vlanTag);
                    enPortField.setText(enPort.toString());
                }catch (Exception e) {
                    Util.errorMessage(portDialog.getContentPane(), e.getMessage());
                    return;
                }
            }
        }else{
            if (ibPortCombo.getSelectedIndex() == 0) {
                ibPort = null;
                ibPortField.setText(UNASSIGNED_PORT_STRING);
            }else{
                try{
                    TsBridgeEnd be = (TsBridgeEnd) ibPortCombo.getSelectedItem();
                    String pkeyStr = pkeyField.getText();
                    byte[] pkeyVal = null;
                    try {
                        // A parse failure leaves pkeyVal null, which the length check below turns
                        // into the user-facing "Invalid P_Key" message.
                        pkeyVal = StringUtil.toByteArray(pkeyStr, ":");
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    // A P_Key must be exactly two bytes.
                    if (pkeyVal == null || pkeyVal.length != 2) {
                        throw new Exception("Invalid P_Key");
                    }
                    ibPort = group.createIbPort(be, pkeyVal);
                    ibPortField.setText(ibPort.toString());
                }catch (Exception e) {
                    Util.errorMessage(portDialog.getContentPane(), e.getMessage());
                    return;
                }
            }
        }
        // Reached only on success, because both error branches return before this point.
        portDialog.dispose();
    }
    
    protected void okAction() {
        try {
            // Every field is validated before anything is changed, so a bad ID, name, prefix or
            // next hop leaves an edited group untouched.
            int id = getId();
            getGroupName();
            getSubnetPrefix();
            getEthernetNextHop();
            getIbNextHop();
            // The setters change the passed-in group object directly, and then the update task
            // sends it to the manager.
            if (isEdit) {
                group.setName(getGroupName());
                group.setEthernetNextHop(getEthernetNextHop());
                group.setIbNextHop(getIbNextHop());
                group.setBroadcastForwardingEnabled(getBroadcastForwardingEnabled());
                group.setIpMulticastEnabled(getIpMulticastEnabled());
                group.setLoopProtectionMethod(getLoopProtectionMethod());
                // A null working port clears the group's port, so choosing "none" in the port
                // dialog removes it from the group.
                if (enPort == null) {
                    group.clearEthernetPort();
                } else {
                    group.setEthernetPort(enPort);
                }
                if (ibPort == null) {
                    group.clearIbPort();
                } else {
                    group.setIbPort(ibPort);
                }
                // Work is handed to a background thread so the event thread stays free; the dialog
                // stays open until StatusMonitor.taskEnded closes it.
                applyTask.init(group, ACTION_UPDATE);
                applyThread = new Thread(applyTask, "Update bridge group properties");
                applyThread.start();
                statusDisplay.monitorProgress(applyTask);
            } else {
                // Every getter runs again here, so the values the manager receives are the ones
                // just validated; the redundancy values come from the hidden labels.
                TsBridgeGroup newGroup = manager.createBridgeGroup(
                        id, getGroupName(), getSubnetPrefix(),
                        getEthernetNextHop(), getIbNextHop(),
                        getBroadcastForwardingEnabled(), getLoopProtectionMethod(),
                        getIpMulticastEnabled(), getRedundancyGroupId(), getAdminPriority());
                if (enPort != null) {
                    newGroup.setEthernetPort(enPort);
                }
                if (ibPort != null) {
                    newGroup.setIbPort(ibPort);
                }
                applyTask.init(newGroup, ACTION_ADD);
                applyThread = new Thread(applyTask, "Add bridge group");
                applyThread.start();
                statusDisplay.monitorProgress(applyTask);
            }
        } catch (Exception e) {
            // Any validation failure ends here with its message, before a task is started.
            Util.errorMessage(this, e.getMessage());
        }
    }
    
    /**
     * Closes without running a task, so actionSuceeded stays false and the show method returns
     * false.
     */
    protected void cancelAction() {
        dispose();
    }
    
    protected void helpAction() {
        Discover._Dm.helpAction("ethernet.bridging.bridgegroup", this);
    }
    
    
    /**
     * Sorts available bridge ends by port ID, so both combos list ports in a stable order and the
     * index search in the choose actions matches the displayed order.
     */
    private class BridgeEndComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            TsBridgeEnd end1 = (TsBridgeEnd) o1;
            TsBridgeEnd end2 = (TsBridgeEnd) o2;
            return end1.getPortId().compareTo(end2.getPortId());
        }
    }
    
    /**
     * Task that adds or updates a bridge group through the bridging manager.
     * 
     */
    public class ApplyTask extends AbstractTask {
        
        /**
         * Set by init before each run; action is ACTION_ADD or otherwise treated as an update.
         */
        private TsBridgeGroup bridgeGroup;
        private int action;
        /**
         * Resets progress to 0, so a run on the reused task does not start from the last run's
         * state.
         */
        public void init(TsBridgeGroup group, int action) {
            this.bridgeGroup = group;
            this.action = action;
            progressPercentage = 0;
        }

        public void run() {
            // Progress 1 marks the task as started; 100 means success and -1 means failure.
            progressPercentage = 1;
            try {
                if (action == ACTION_ADD) {
                    setInfoStatus("Adding bridge group...");
                    manager.addBridgeGroup(bridgeGroup);
                    setInfoStatus("Bridge group added.");

                    // Success and error messages go through setInfoStatus and setErrorStatus;
                    // StatusMonitor reads the severity when the task ends.
                    progressPercentage = 100;                    
                } else {
                    setInfoStatus("Updating bridge group...");
                    manager.updateBridgeGroup(bridgeGroup);
                    setInfoStatus("Bridge group updated.");
                    progressPercentage = 100;
                }
            } catch (Exception e) {
                String msg = null;
                if (action == ACTION_ADD) {
                    msg = "Error adding bridge group: ";
                } else {
                    msg = "Error updating bridge group: ";
                }
                // A MoException's message is shown on its own; any other exception is shown
                // through toString, so its class name appears with the message.
                if ((e instanceof MoException) ) {
                    setErrorStatus(msg + e.getMessage());                     
                } else {
                    //any other exception
                    e.printStackTrace();
                    setErrorStatus(msg + e.toString());
                }
                // Failure is marked as -1 before the finally block runs, so that block leaves it
                // unchanged.
                progressPercentage = -1;
                return;
            } finally {
                // Catches a run that leaves neither 100 nor -1, such as a throwable that is not an
                // Exception, and marks it failed.
                if ((progressPercentage > 0) && (progressPercentage < 100)) {
                    progressPercentage = -1;
                }
            }
            
            return;
        }
        
        /**
         * Does nothing, so once an add or update has started it runs to the end.
         */
        public void cancelTask() {
        }
    }
    
    /**
     * Simple status displayer. Shows progress through the dialog's busy pane.
     * 
     */
    public static class StatusMonitor extends AbstractStatusDisplayer {

        /**
         * The dialog whose busy pane, actionSuceeded flag and visibility this monitor controls.
         */
        private final BridgeGroupPropertiesDialog dialog;
        
        public StatusMonitor(BridgeGroupPropertiesDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The null check covers calls made before initUI has created the busy pane.
         */
        public void showBusy(boolean busy) {
            if (dialog.busyPane != null) {
                dialog.busyPane.setBusy(busy);
            }
        }

        /**
         * Progress messages are not shown; only the final result in taskEnded is acted on.
         */
        public void showStatusMsg(StatusMsg msg) {
        }

        /**
         * On error the message is shown and the dialog stays open, so the user can correct the
         * fields and press OK again; on success the flag is set before dispose, so the waiting
         * show method returns true.
         */
        public void taskEnded(StatusMsg msg) {
            if (msg.getSeverity() >= StatusMsg.ERROR) {
                Util.errorMessage(dialog, msg.getText());
                dialog.actionSuceeded = false;
            } else {
                dialog.actionSuceeded = true;
                dialog.dispose();
            }
        }

        /**
         * Does nothing; there is no status text to reset.
         */
        public void clear() {
        }

    }

}
