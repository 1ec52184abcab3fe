/*
 * Lists the chassis's IP bridge groups in a read-only, single-selection table and lets the user
 * add, edit or remove them. Each button label arrives through buttonPressed. Every action ends in
 * refresh, which rebuilds the table rows and the groups vector together. Because both are rebuilt
 * together, a selected row index maps straight to its TsBridgeGroup. The manager is created on the
 * first refresh and reused after that.
 */
package com.renlara.dm.dialogs;

import com.renlara.mo.MOFactory;
import com.renlara.mo.MoException;
import com.renlara.mo.SubnetPrefix;
import com.renlara.mo.TsBridgeGroup;
import com.renlara.mo.TsBridgingManager;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The IP bridge groups of the chassis, read through a TsBridgingManager: listed, added and edited
 * (BridgeGroupPropertiesDialog) and removed. The list is read each time the dialog is shown.
 */
public class BridgingManagerDialog extends ChassisDialog {

    /**
     * The order must match the Object[] that refresh builds for each row.
     */
    static final String[] COLUMNS = { "ID", "Name", "Subnet Prefix", "Ethernet Port", "InfiniBand Port",
            "Redundancy Group" };

    /**
     * Null until a refresh manages to create it. While it is null, refresh leaves the table empty
     * and addAction does nothing.
     */
    TsBridgingManager manager;
    private Vector groups = new Vector(); // TsBridgeGroup of each row
    /**
     * No cell is editable here; a group's settings change only through
     * BridgeGroupPropertiesDialog.
     */
    DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    JTable table = new JTable(model);

    public BridgingManagerDialog(JFrame f, SnmpSession s) {
        super(f, s, "IP Bridging");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(760, 180));
        setContentPane(mainPanel(scroll, buttons(new String[] { "Add...", "Edit...", "Remove", "Refresh", "Close" })));
        pack();
    }

    /**
     * Every other label falls through to refresh, including the "Refresh" that ChassisDialog
     * presses when the dialog is shown. Close never arrives here.
     */
    void buttonPressed(String label) {
        if (label.equals("Add..."))
            addAction();
        else if (label.equals("Edit..."))
            editAction();
        else if (label.equals("Remove"))
            removeAction();
        else
            refresh();
    }

    /** Reads the bridge groups from the chassis, the first time through a new manager. */
    void refresh() {
        // If the read fails, the error is shown and the table is still rebuilt from whatever an
        // existing manager holds, or left empty if there is none.
        try {
            if (manager == null)
                manager = MOFactory.createTsBridgingManager(session);
            else
                manager.refresh();
        } catch (MoException e) {
            Util.errorMessage(this, e.getMessage());
        }
        // Clearing the model and groups together keeps row r of the table and element r of groups
        // the same group.
        model.setRowCount(0);
        groups.clear();
        if (manager == null)
            return;
        groups.addAll(manager.getBridgeGroups());
        for (int i = 0; i < groups.size(); i++) {
            TsBridgeGroup g = (TsBridgeGroup) groups.elementAt(i);
            SubnetPrefix prefix = g.getSubnetPrefix();
            int rdncy = g.getRedundancyBinding().getRedundancyGroupId();
            model.addRow(new Object[] { String.valueOf(g.getId()), g.getName(),
                    prefix.getPrefixLength() == 0 ? "auto-detect"
                            : prefix.getAddress().getHostAddress() + "/" + prefix.getPrefixLength(),
                    g.getEthernetPort() == null ? "none" : g.getEthernetPort().toString(),
                    g.getIbPort() == null ? "none" : g.getIbPort().toString(),
                    rdncy == 0 ? "none" : String.valueOf(rdncy) });
        }
    }

    // The selected group, null (after telling the user) if none is
    private TsBridgeGroup getSelectedGroup() {
        int row = table.getSelectedRow();
        if (row < 0) {
            Util.errorMessage(this, "Select a bridge group first.");
            return null;
        }
        // The row index is valid in groups because both were filled in the same loop of refresh.
        return (TsBridgeGroup) groups.elementAt(row);
    }

    protected void addAction() {
        // With no manager, for example after the first refresh failed, there is nothing to add
        // through.
        if (manager == null)
            return;
        // The refresh that follows re-reads the list so that a new group shows up.
        new BridgeGroupPropertiesDialog(this, manager).showAddGroup();
        refresh();
    }

    protected void editAction() {
        TsBridgeGroup group = getSelectedGroup();
        // A selection needs a non-empty groups vector, which refresh only fills when manager is
        // set.
        if (group == null)
            return;
        // a failed edit leaves changes in the group object; refresh reads the chassis's values again
        new BridgeGroupPropertiesDialog(this, manager).showEditGroup(group);
        refresh();
    }

    protected void removeAction() {
        TsBridgeGroup group = getSelectedGroup();
        // The question reads e.g. "Remove bridge group 3 (lab)?", and the parenthesis is left out
        // when the name is empty.
        if (group == null || !Util.confirmMessage(this, "Remove Bridge Group", "Remove bridge group " + group.getId()
                + (group.getName().length() > 0 ? " (" + group.getName() + ")" : "") + "?"))
            return;
        try {
            manager.removeBridgeGroup(group);
        } catch (MoException e) {
            Util.errorMessage(this, "Error removing bridge group: " + e.getMessage());
        }
        // Refresh runs even after a failed removal, so the table shows the chassis's state.
        refresh();
    }
}
