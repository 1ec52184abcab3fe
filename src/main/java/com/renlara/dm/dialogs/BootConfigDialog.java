package com.renlara.dm.dialogs;

import com.renlara.mo.impl.SnmpUtil;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The boot configuration of the chassis's cards: the two images each card holds
 * (tsDevCardExtImageOne/Two), the one it last booted and the one it boots next
 * (tsDevCardExtPrimaryImageSource), chosen from its two images and applied. Cards without images
 * are left out. The table is read each time the dialog is shown.
 */
public class BootConfigDialog extends ChassisDialog {

    static final String[] COLUMNS = { "Slot", "Image One", "Image Two", "Last Booted", "Primary Image" };
    static final int PRIMARY_COL = 4;

    /**
     * One entry per model row, in the same order. apply() looks up each row's slot by row index,
     * so both are cleared and filled together.
     */
    private Vector slots = new Vector(); // Integer slot of each row
    DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int col) {
            return col == PRIMARY_COL;
        }
    };
    // the primary image of a row is one of its two images
    JTable table = new JTable(model) {
        public TableCellEditor getCellEditor(int row, int col) {
            if (col != PRIMARY_COL)
                return super.getCellEditor(row, col);
            // A new editor is built on each edit, offering only that row's non-empty images. A
            // card with one image offers just that one.
            JComboBox images = new JComboBox();
            for (int c = 1; c <= 2; c++)
                if (((String) model.getValueAt(row, c)).length() > 0)
                    images.addItem(model.getValueAt(row, c));
            return new DefaultCellEditor(images);
        }
    };

    public BootConfigDialog(JFrame f, SnmpSession s) {
        super(f, s, "Boot Configuration");
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        for (int c = 1; c < COLUMNS.length; c++)
            table.getColumnModel().getColumn(c).setPreferredWidth(170);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(760, 120));
        setContentPane(mainPanel(scroll, buttons(new String[] { "Apply", "Refresh", "Close" })));
        pack();
    }

    void buttonPressed(String label) {
        if (label.equals("Apply"))
            apply();
        else
            refresh();
    }

    /** Reads the images of the cards from the chassis. */
    void refresh() {
        // An open edit is cancelled so it cannot write into a row that is about to be cleared.
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        try {
            SnmpVar[][] rows = SnmpUtil.getBulkTable(new MibNode[] { MibNode.get("tsDevCardSlotId"),
                    MibNode.get("tsDevCardExtImageOne"), MibNode.get("tsDevCardExtImageTwo"),
                    MibNode.get("tsDevCardExtLastImageSource"), MibNode.get("tsDevCardExtPrimaryImageSource") },
                    10, session);
            // Rows are cleared only after a successful read. On SnmpException the previous rows
            // and slots stay.
            model.setRowCount(0);
            slots.clear();
            for (int r = 0; r < rows.length; r++) {
                String imageOne = text(rows[r][1]);
                String imageTwo = text(rows[r][2]);
                // && binds tighter than ||: a row is skipped when its slot is not an integer, or
                // when both images are empty. A skipped row gets no slots entry either.
                if (!(rows[r][0] instanceof SnmpInt) || imageOne.length() == 0 && imageTwo.length() == 0)
                    continue;
                slots.addElement(Integer.valueOf(((SnmpInt) rows[r][0]).getValue()));
                model.addRow(new Object[] { rows[r][0].toString(), imageOne, imageTwo, text(rows[r][3]),
                        text(rows[r][4]) });
            }
        } catch (SnmpException e) {
            Util.errorMessage(this, "Cannot read the boot configuration: " + e.getMessage());
        }
    }

    /** Sets the primary image of every card shown on the chassis. */
    void apply() {
        // The open edit is committed so the chosen image is in the model before it is read.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        if (model.getRowCount() == 0)
            return;
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        // Every shown row is sent, changed or not. The OID index is the card's slot, not the row
        // number.
        for (int r = 0; r < model.getRowCount(); r++)
            pdu.addVar(new SnmpOID(MibNode.get("tsDevCardExtPrimaryImageSource").getOid(),
                    ((Integer) slots.elementAt(r)).intValue()), new SnmpString((String) model.getValueAt(r, PRIMARY_COL)));
        set(pdu, "the primary images");
    }

    static String text(SnmpVar v) {
        // A missing or non-string value shows as empty, which refresh() also treats as no image.
        return v instanceof SnmpString ? v.toString() : "";
    }
}
