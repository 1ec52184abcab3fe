/*
 * Edits the chassis's date and time in two text fields. refresh fills them with one read of both
 * scalar objects. apply checks each field strictly against its pattern, then builds a single PDU
 * carrying both values and passes it to ChassisDialog.set, which reports a failure or reads the
 * values back through Refresh. Apply is the default button, so pressing Enter in a field applies.
 */
package com.renlara.dm.dialogs;

import com.renlara.lib.ui.PropertiesPanel;
import com.renlara.mo.impl.SnmpUtil;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.BorderLayout;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows and sets the chassis's date and time (tsSysNtpDate, tsSysNtpTime). The values are read
 * each time the dialog is shown.
 */
public class DateTimeDialog extends ChassisDialog {

    /**
     * matches also uses each pattern's length as the exact width required, so "1/5/2025" is
     * refused for having 8 characters against 10.
     */
    static final String DATE_FORMAT = "MM/dd/yyyy";
    static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Instance suffix 0 of a scalar object, used both for the read and for the OIDs of the set.
     */
    static final int[] SCALAR = { 0 };

    JTextField dateField = new JTextField(10);
    JTextField timeField = new JTextField(10);

    public DateTimeDialog(JFrame f, SnmpSession s) {
        super(f, s, "Date and Time");

        PropertiesPanel props = new PropertiesPanel(5, 5, false);
        props.addPair("Date:", withHint(dateField, "mm/dd/yyyy"));
        props.addPair("Time:", withHint(timeField, "hh:mm:ss (24 hour)"));

        JPanel buttons = buttons(new String[] { "Apply", "Refresh", "Close" });
        setContentPane(mainPanel(props, buttons));
        // Component 0 is the Apply button, because buttons adds the buttons in label order.
        setDefaultButton((JButton) buttons.getComponent(0));
        pack();
        setResizable(false);
    }

    /**
     * The "Refresh" pressed on show and after a successful set also ends up here.
     */
    void buttonPressed(String label) {
        if (label.equals("Apply"))
            apply();
        else
            refresh();
    }

    private static JPanel withHint(JTextField field, String hint) {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        // The field keeps its preferred width on the left, and the hint label takes the rest of
        // the row.
        panel.add(field, BorderLayout.WEST);
        panel.add(new JLabel(hint), BorderLayout.CENTER);
        return panel;
    }

    /** Reads the date and time of the chassis into the fields. */
    void refresh() {
        try {
            SnmpVar[] values = SnmpUtil.getValues(new MibNode[] { MibNode.get("tsSysNtpDate"),
                    MibNode.get("tsSysNtpTime") }, SCALAR, session);
            // The values come back in request order: 0 is the date, 1 the time.
            dateField.setText(values[0].toString());
            timeField.setText(values[1].toString());
        } catch (SnmpException e) {
            // On failure the fields keep their previous text.
            Util.errorMessage(this, "Cannot read the date and time: " + e.getMessage());
        }
    }

    /** Sets the date and time of the fields on the chassis, after checking their format. */
    void apply() {
        String date = dateField.getText().trim();
        String time = timeField.getText().trim();
        // The date is checked before the time. The first invalid field stops apply, so nothing is
        // sent.
        if (!matches(date, DATE_FORMAT)) {
            Util.errorMessage(this, "Invalid date, the format is mm/dd/yyyy.");
            return;
        }
        if (!matches(time, TIME_FORMAT)) {
            Util.errorMessage(this, "Invalid time, the format is hh:mm:ss.");
            return;
        }
        // Both values go into one PDU, so the date and time are sent in a single request.
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        pdu.addVar(new SnmpOID(MibNode.get("tsSysNtpDate").getOid(), SCALAR), new SnmpString(date));
        pdu.addVar(new SnmpOID(MibNode.get("tsSysNtpTime").getOid(), SCALAR), new SnmpString(time));
        set(pdu, "the date and time");
    }

    // true when all of text is a valid date or time in the format, e.g. not 02/30/2025 or 24:00:00
    static boolean matches(String text, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        // Without leniency, out-of-range fields such as month 13 fail instead of rolling over.
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // For example, "12/31/2025" has the 10 characters of "MM/dd/yyyy", parses, and leaves pos
        // at 10, so all three tests pass.
        return text.length() == format.length() && f.parse(text, pos) != null && pos.getIndex() == text.length();
    }
}
