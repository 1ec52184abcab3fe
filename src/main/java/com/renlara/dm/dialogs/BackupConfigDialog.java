/*
 * Asks for a file name and backs the configuration up to it. Back Up trims the typed name and
 * checks it with FileManagementDialog.checkFileName. A rejected name shows its error and starts
 * nothing; an accepted one is handed to start inside a FileActionTask for the backupConfig action.
 */
package com.renlara.dm.dialogs;

import com.renlara.lib.ui.BusyablePane;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Backs the chassis's configuration up to a new file on the chassis, through the file action
 * backupConfig (see FileManagementDialog.FileActionTask).
 */
public class BackupConfigDialog extends ChassisDialog {

    JTextField nameField = new JTextField(24);

    public BackupConfigDialog(JFrame f, SnmpSession s) {
        super(f, s, "Backup Configuration");

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        namePanel.add(new JLabel("Back up the configuration to the file:"));
        namePanel.add(nameField);

        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.add(namePanel, BorderLayout.NORTH);
        center.add(statusLabel, BorderLayout.SOUTH);
        JPanel buttons = buttons(new String[] { "Back Up", "Close" });
        busyPane = new BusyablePane(mainPanel(center, buttons));
        setContentPane(busyPane);
        // The first button is Back Up, so Enter in the name field starts the backup.
        setDefaultButton((JButton) buttons.getComponent(0));
        pack();
        setResizable(false);
    }

    /**
     * Any other label does nothing here.
     */
    void buttonPressed(String label) {
        if (label.equals("Back Up"))
            backupAction();
    }

    /** Starts the backup to the file named, after checking the name. */
    protected void backupAction() {
        String name = nameField.getText().trim();
        // checkFileName returns null for an acceptable name and otherwise the message to show.
        String error = FileManagementDialog.checkFileName(name);
        if (error != null) {
            Util.errorMessage(this, error);
            return;
        }
        start(new FileManagementDialog.FileActionTask(session, "backupConfig", "", name), "Backup configuration");
    }
}
