package com.renlara.dm.dialogs;

import com.renlara.lib.ui.BusyablePane;
import com.renlara.lib.ui.TsDialog;
import com.renlara.storage.AbstractStatusDisplayer;
import com.renlara.storage.AbstractTask;
import com.renlara.storage.StatusMsg;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * What the dedicated dialogs of a chassis share: the session, the content above a row of buttons
 * that call buttonPressed with their label (Close closes the dialog), a Refresh each time the
 * dialog is shown and after a Set, and the status line of a file action.
 */
abstract class ChassisDialog extends TsDialog {

    SnmpSession session;
    /**
     * A space rather than "" keeps the label's height, so the layout doesn't jump when a status
     * appears.
     */
    JLabel statusLabel = new JLabel(" ");
    BusyablePane busyPane;
    /**
     * showBusy uses busyPane, so a dialog must set busyPane before it calls start.
     */
    StatusMonitor statusDisplay = new StatusMonitor(this);

    ChassisDialog(JFrame f, SnmpSession s, String title) {
        super(f);
        session = s;
        setTitle(title);

        // each time it is shown, as when a cached dialog is shown again
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                buttonPressed("Refresh");
            }
        });
    }

    /** What the button of the label does; a dialog without a Refresh button leaves that out. */
    abstract void buttonPressed(String label);

    /** A row of buttons with these labels */
    JPanel buttons(String[] labels) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Close never reaches buttonPressed.
                if (e.getActionCommand().equals("Close"))
                    closeWindow();
                else
                    buttonPressed(e.getActionCommand());
            }
        };
        JPanel buttons = new JPanel();
        // Buttons are added in label order, so component i is labels[i]; DateTimeDialog relies on
        // this for its default button.
        for (int i = 0; i < labels.length; i++) {
            JButton b = new JButton(labels[i]);
            b.addActionListener(listener);
            buttons.add(b);
        }
        return buttons;
    }

    /** The content of a dialog: center above south (the buttons) */
    static JPanel mainPanel(Component center, Component south) {
        JPanel main = new JPanel(new BorderLayout(5, 5));
        // 10 pixels top, left and right, and 5 at the bottom above the buttons.
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        main.add(center, BorderLayout.CENTER);
        main.add(south, BorderLayout.SOUTH);
        return main;
    }

    /** Sends a Set to the chassis, then reads it again (Refresh); a failure is shown as "Cannot set what: ...". */
    void set(SnmpPDU pdu, String what) {
        try {
            session.send(pdu);
        } catch (SnmpException e) {
            Util.errorMessage(this, "Cannot set " + what + ": " + e.getMessage());
            // No Refresh after a failed Set, so the fields keep what the user typed.
            return;
        }
        buttonPressed("Refresh");
    }

    /** Runs a file action on a thread of that name; statusDisplay shows how it goes. */
    void start(AbstractTask task, String name) {
        new Thread(task, name).start();
        statusDisplay.monitorProgress(task);
    }

    /** Shows a file action's status on the status line, an error also in a message; then presses Refresh. */
    static class StatusMonitor extends AbstractStatusDisplayer {

        private final ChassisDialog dialog;

        StatusMonitor(ChassisDialog dialog) {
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
            // The status line and the data are brought up to date before an error message blocks.
            dialog.buttonPressed("Refresh");
            // Any severity of ERROR or above is also shown in a message.
            if (msg.getSeverity() >= StatusMsg.ERROR)
                Util.errorMessage(dialog, msg.getText());
        }

        public void clear() {
            dialog.statusLabel.setText(" ");
        }
    }
}
