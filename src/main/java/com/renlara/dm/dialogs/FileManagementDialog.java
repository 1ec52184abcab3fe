/*
 * Lists the files on the chassis and runs copy and delete on them as background file actions.
 * refresh fills a read-only table. copyAction and deleteAction take the selected name, check it or
 * ask for confirmation, then start a FileActionTask on its own thread through ChassisDialog.start.
 * The StatusMonitor then shows progress in statusLabel, sets busyPane busy and presses Refresh
 * when the task ends. FileActionTask writes the names and the action code in one request, then
 * polls the result object until it leaves inProgress, the task is cancelled or time runs out.
 */
package com.renlara.dm.dialogs;

import com.renlara.lib.ui.BusyablePane;
import com.renlara.mo.impl.SnmpUtil;
import com.renlara.storage.AbstractTask;
import com.galtetix.lib.snmp.MibEnum;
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

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The files on the chassis (tsFileTable): listed, copied to a new name and deleted through the
 * file action (tsFileActionAction). The list is read each time the dialog is shown and after each
 * action.
 */
public class FileManagementDialog extends ChassisDialog {

    static final String[] COLUMNS = { "Name", "Type", "Size (bytes)" };

    /**
     * Read-only, so a file name in column 0 stays exactly as read from the chassis.
     */
    DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    JTable table = new JTable(model);

    public FileManagementDialog(JFrame f, SnmpSession s) {
        super(f, s, "File Management");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setPreferredWidth(240);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(440, 200));
        JPanel south = new JPanel(new BorderLayout());
        // The status line sits above the buttons and is written by the StatusMonitor during a file
        // action.
        south.add(statusLabel, BorderLayout.NORTH);
        south.add(buttons(new String[] { "Copy...", "Delete", "Refresh", "Close" }), BorderLayout.SOUTH);
        // busyPane must be set before any file action starts, because StatusMonitor.showBusy calls
        // it directly.
        busyPane = new BusyablePane(mainPanel(scroll, south));
        setContentPane(busyPane);
        pack();
    }

    /**
     * The "Refresh" pressed on show and when a task ends also falls through to refresh.
     */
    void buttonPressed(String label) {
        if (label.equals("Copy..."))
            copyAction();
        else if (label.equals("Delete"))
            deleteAction();
        else
            refresh();
    }

    /** Reads the list of files from the chassis. */
    void refresh() {
        try {
            SnmpVar[][] rows = SnmpUtil.getBulkTable(new MibNode[] { MibNode.get("tsFileName"),
                    MibNode.get("tsFileType"), MibNode.get("tsFileSize") }, 20, session);
            // A type that is not an SnmpInt shows as an empty cell; otherwise its enum label is
            // shown.
            MibEnum[] types = MibNode.get("tsFileType").getEnums();
            // The model is only cleared after a successful read, so a failed read keeps the old
            // list.
            model.setRowCount(0);
            for (int r = 0; r < rows.length; r++)
                model.addRow(new Object[] { String.valueOf(rows[r][0]),
                        rows[r][1] instanceof SnmpInt ? MibEnum.getLabel(types, ((SnmpInt) rows[r][1]).getValue()) : "",
                        String.valueOf(rows[r][2]) });
        } catch (SnmpException e) {
            Util.errorMessage(this, "Cannot read the files: " + e.getMessage());
        }
    }

    // The name of the selected file, null (after telling the user) if none is
    private String getSelectedFile() {
        int row = table.getSelectedRow();
        if (row < 0) {
            Util.errorMessage(this, "Select a file first.");
            return null;
        }
        // Column 0 holds the name as read from tsFileName, which becomes the source name of the
        // action.
        return (String) model.getValueAt(row, 0);
    }

    protected void copyAction() {
        String source = getSelectedFile();
        if (source == null)
            return;
        String dest = JOptionPane.showInputDialog(this, "Copy " + source + " to the new file:", "Copy File",
                JOptionPane.QUESTION_MESSAGE);
        // Null means the user cancelled the input dialog.
        if (dest == null)
            return;
        // The trimmed name is both checked and used as the destination, so " a.cfg " copies to
        // "a.cfg".
        String error = checkFileName(dest.trim());
        if (error != null) {
            Util.errorMessage(this, error);
            return;
        }
        start(new FileActionTask(session, "copy", source, dest.trim()), "File action");
    }

    protected void deleteAction() {
        String source = getSelectedFile();
        if (source != null && Util.confirmMessage(this, "Delete File", "Delete " + source + " from the chassis?"))
            start(new FileActionTask(session, "delete", source, ""), "File action");
    }

    /** Why a new file name is refused, null if it is not: empty, too long, or with '/' or blanks. */
    static String checkFileName(String name) {
        if (name.length() == 0)
            return "Enter a file name.";
        // The limit is the maximum width the MIB gives for the destination name object.
        if (name.length() > MibNode.get("tsFileActionDestName").getMaxWidth())
            return "Max length for a file name is " + MibNode.get("tsFileActionDestName").getMaxWidth() + " characters.";
        // For example, "my cfg" and "dir/a" are both refused.
        for (int i = 0; i < name.length(); i++)
            if (name.charAt(i) == '/' || Character.isWhitespace(name.charAt(i)))
                return "A file name may not hold '/' or blanks.";
        return null;
    }

    /**
     * A file action on the chassis: sets the file names and tsFileActionAction (copy, delete or
     * backupConfig), then polls tsFileActionResult until it is no longer inProgress.
     */
    public static class FileActionTask extends AbstractTask {

        /**
         * Polling every 500 ms for up to 120000 ms means at most about 240 reads of the result.
         */
        static final long POLL_MS = 500;
        static final long TIMEOUT_MS = 120000;

        private SnmpSession session;
        private String action;
        private String source;
        private String dest;
        /**
         * Volatile because cancelTask runs on a thread other than the one running run.
         */
        private volatile boolean cancelled = false;

        public FileActionTask(SnmpSession session, String action, String source, String dest) {
            this.session = session;
            this.action = action;
            this.source = source;
            this.dest = dest;
        }

        /** e.g. "Copying a to b" */
        String describe() {
            if (action.equals("copy"))
                return "Copying " + source + " to " + dest;
            if (action.equals("delete"))
                return "Deleting " + source;
            // Any action other than copy or delete is described as a configuration backup.
            return "Backing up the configuration to " + dest;
        }

        public void run() {
            // 1 marks the task as started; 50 means the request was sent; 100 means success; -1
            // means failure.
            progressPercentage = 1;
            try {
                setInfoStatus(describe() + "...");
                // Source, destination and action code travel in one request, so the action starts
                // with both names already set.
                SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
                pdu.addVar(oid("tsFileActionSourceName"), new SnmpString(source));
                pdu.addVar(oid("tsFileActionDestName"), new SnmpString(dest));
                // code turns the label into its MIB enum value. An unknown label throws
                // IllegalArgumentException, which the catch below reports.
                pdu.addVar(oid("tsFileActionAction"), new SnmpInt(code("tsFileActionAction", action)));
                session.send(pdu);
                progressPercentage = 50;
                long end = System.currentTimeMillis() + TIMEOUT_MS;
                int inProgress = code("tsFileActionResult", "inProgress");
                int result;
                // The result is read before the other tests. The loop ends as soon as it is not
                // inProgress, the task is cancelled, or the deadline passes. An interrupted sleep
                // is caught below.
                while ((result = SnmpUtil.getIntValue("tsFileActionResult", new int[] { 0 }, session))
                        == inProgress && !cancelled && System.currentTimeMillis() < end)
                    Thread.sleep(POLL_MS);
                if (result == code("tsFileActionResult", "success")) {
                    setInfoStatus(describe() + ": done.");
                    progressPercentage = 100;
                } else {
                    // A result still equal to inProgress after a timeout or cancel reads "no
                    // result from the chassis"; any other non-success code just reads "failed".
                    setErrorStatus(describe() + " failed" + (result == inProgress
                            ? ": no result from the chassis." : "."));
                    progressPercentage = -1;
                }
            } catch (Exception e) {
                // An exception without a message, such as a NullPointerException, is reported
                // through toString.
                setErrorStatus(describe() + " failed: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                progressPercentage = -1;
            } finally {
                // Catches whatever escaped the catch above, such as an Error, which would
                // otherwise leave progress at 1 or 50.
                if (progressPercentage > 0 && progressPercentage < 100)
                    progressPercentage = -1;
            }
        }

        public void cancelTask() {
            cancelled = true;
        }

        static SnmpOID oid(String name) {
            // Every file action object is addressed as a scalar with instance 0.
            return new SnmpOID(MibNode.get(name).getOid(), new int[] { 0 });
        }

        static int code(String name, String label) {
            MibEnum e = MibEnum.get(MibNode.get(name).getEnums(), label);
            // An unknown label fails here instead of sending an arbitrary code to the chassis.
            if (e == null)
                throw new IllegalArgumentException(name + ": " + label);
            return e.getValue();
        }
    }
}
