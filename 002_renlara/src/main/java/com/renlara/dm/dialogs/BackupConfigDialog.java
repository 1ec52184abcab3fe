package com.renlara.dm.dialogs;

import com.renlara.lib.ui.BusyablePane;
import com.renlara.lib.ui.TsDialog;
import com.renlara.storage.AbstractStatusDisplayer;
import com.renlara.storage.StatusMsg;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Backs the chassis's configuration up to a new file on the chassis, through the file action
 * backupConfig (see FileManagementDialog.FileActionTask).
 */
public class BackupConfigDialog extends TsDialog {

    private SnmpSession session;
    JTextField nameField = new JTextField(24);
    JLabel statusLabel = new JLabel(" ");
    BusyablePane busyPane;
    StatusMonitor statusDisplay = new StatusMonitor(this);

    public BackupConfigDialog(JFrame f, SnmpSession s) {
        super(f);
        session = s;
        setTitle("Backup Configuration");

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        namePanel.add(new JLabel("Back up the configuration to the file:"));
        namePanel.add(nameField);

        JButton backupBtn = new JButton("Back Up");
        backupBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backupAction();
            }
        });
        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(backupBtn);
        buttons.add(closeBtn);

        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.add(namePanel, BorderLayout.NORTH);
        center.add(statusLabel, BorderLayout.SOUTH);
        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        main.add(center, BorderLayout.CENTER);
        main.add(buttons, BorderLayout.SOUTH);
        busyPane = new BusyablePane(main);
        setContentPane(busyPane);
        setDefaultButton(backupBtn);
        pack();
        setResizable(false);
    }

    /** Starts the backup to the file named, after checking the name. */
    protected void backupAction() {
        String name = nameField.getText().trim();
        String error = FileManagementDialog.checkFileName(name);
        if (error != null) {
            Util.errorMessage(this, error);
            return;
        }
        FileManagementDialog.FileActionTask task = new FileManagementDialog.FileActionTask(session, "backupConfig",
                "", name);
        new Thread(task, "Backup configuration").start();
        statusDisplay.monitorProgress(task);
    }

    /** Shows the backup's status in the dialog, an error also in a message. */
    static class StatusMonitor extends AbstractStatusDisplayer {

        private final BackupConfigDialog dialog;

        StatusMonitor(BackupConfigDialog dialog) {
            this.dialog = dialog;
        }

        public void showBusy(boolean busy) {
            dialog.busyPane.setBusy(busy);
        }

        public void showStatusMsg(StatusMsg msg) {
            dialog.statusLabel.setText(msg.getText());
        }

        public void taskEnded(StatusMsg msg) {
            dialog.statusLabel.setText(msg.getText());
            if (msg.getSeverity() >= StatusMsg.ERROR)
                Util.errorMessage(dialog, msg.getText());
        }

        public void clear() {
            dialog.statusLabel.setText(" ");
        }
    }
}
