/*
 * Shows one row per interface of the IP redundancy table: the interface name is fixed, and the
 * backup address and priority are editable. refresh bulk-reads three columns and keeps each row's
 * ifIndex in ifIndexes, parallel to the model rows. apply checks every row and builds one PDU
 * whose OIDs end in those ifIndexes, then hands it to ChassisDialog.set, which reads the table
 * again on success. A pending cell edit is cancelled before a refresh and committed before an
 * apply.
 */
package com.renlara.dm.dialogs;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.impl.SnmpUtil;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * IP redundancy of the chassis's interfaces (tsIpRedundancyTable): for each interface its backup
 * address and priority, which can be changed and applied. The table is read each time the dialog
 * opens.
 */
public class EnRdncyDialog extends ChassisDialog {

    static final String[] COLUMNS = { "Interface", "Backup Address", "Priority" };

    /**
     * Element r is the OID suffix of model row r. It is replaced as a whole whenever a read
     * succeeds.
     */
    private int[] ifIndexes = new int[0]; // of the rows
    DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int col) {
            // Column 0, the interface name, stays read-only because it identifies the row's
            // ifIndex.
            return col > 0;
        }
    };
    JTable table = new JTable(model);

    public EnRdncyDialog(JFrame f, SnmpSession s) {
        super(f, s, "IP Redundancy");
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(380, 160));
        setContentPane(mainPanel(scroll, buttons(new String[] { "Apply", "Refresh", "Close" })));
        pack();
    }

    void buttonPressed(String label) {
        if (label.equals("Apply"))
            apply();
        else
            refresh();
    }

    /** Reads the table from the chassis. */
    void refresh() {
        // Cancelling the edit stops a half-typed value from being written into the rebuilt model.
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        try {
            SnmpVar[][] rows = SnmpUtil.getBulkTable(new MibNode[] { MibNode.get("tsIpRedundancyIfIndex"),
                    MibNode.get("tsIpRedundancyBackupAddr"), MibNode.get("tsIpRedundancyPriority") }, 20, session);
            // The model and ifIndexes are only replaced after the read succeeds, so a failed read
            // leaves the previous rows in place.
            model.setRowCount(0);
            ifIndexes = new int[rows.length];
            for (int r = 0; r < rows.length; r++) {
                ifIndexes[r] = ((SnmpInt) rows[r][0]).getValue();
                // Turns the ifIndex into the readable interface name shown in column 0.
                InterfacePortId port = new InterfacePortId(ifIndexes[r]);
                model.addRow(new Object[] { port.toString(), String.valueOf(rows[r][1]),
                        String.valueOf(rows[r][2]) });
            }
        } catch (SnmpException e) {
            Util.errorMessage(this, "Cannot read the IP redundancy table: " + e.getMessage());
        }
    }

    /** Sets the backup address and priority of every row on the chassis, after checking them. */
    void apply() {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        for (int r = 0; r < model.getRowCount(); r++) {
            String port = (String) model.getValueAt(r, 0);
            SnmpIpAddress address;
            int priority;
            try {
                // A bad address in any row aborts the whole apply, so rows checked before it are
                // not sent either.
                address = new SnmpIpAddress((String) model.getValueAt(r, 1));
            } catch (SnmpException e) {
                Util.errorMessage(this, "Invalid backup address of interface " + port + ".");
                return;
            }
            try {
                // After the trim, " 5 " gives 5, while "abc" gives -1, so a malformed value and a
                // negative value share the same error below.
                priority = Integer.parseInt(((String) model.getValueAt(r, 2)).trim());
            } catch (NumberFormatException e) {
                priority = -1;
            }
            if (priority < 0) {
                Util.errorMessage(this, "Invalid priority of interface " + port + ", the value must be an integer of 0 or more.");
                return;
            }
            // Each OID is the column's OID followed by the row's ifIndex.
            pdu.addVar(new SnmpOID(MibNode.get("tsIpRedundancyBackupAddr").getOid(), ifIndexes[r]), address);
            pdu.addVar(new SnmpOID(MibNode.get("tsIpRedundancyPriority").getOid(), ifIndexes[r]), new SnmpInt(priority));
        }
        // With an empty table there is nothing to set, so no empty PDU is sent.
        if (model.getRowCount() == 0)
            return;
        set(pdu, "the IP redundancy");
    }
}
