package com.renlara.dm.dialogs;

import com.galtetix.dm.EditForm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JCheckBox;

/**
 * The form of an Ethernet port. While auto-negotiation is on, the port's speed and duplex are
 * negotiated, so their admin fields are off.
 */
public class EditEthernetPort extends EditForm implements ItemListener {

    public static final String AUTO_NEGOTIATION = "tsDevPortEnableAutoNegotiation";

    /** The fields auto-negotiation sets */
    String[] _negotiated;

    public EditEthernetPort(String[] vars) {
        this(vars, new String[] { "tsDevPortAdminSpeed", "tsDevPortAdminDuplex" });
    }

    EditEthernetPort(String[] vars, String[] negotiated) {
        super(vars);
        _negotiated = negotiated;
    }

    protected void buildForm() {
        super.buildForm();
        // The listener is added only when the form holds the auto-negotiation var as a check box.
        // Otherwise the admin fields stay as the base form set them.
        int autoNegotiation = Arrays.asList(_vars).indexOf(AUTO_NEGOTIATION);
        if (autoNegotiation >= 0 && _values[autoNegotiation] instanceof JCheckBox)
            ((JCheckBox) _values[autoNegotiation]).addItemListener(this);
    }

    /** The auto-negotiation box, clicked or read */
    public void itemStateChanged(ItemEvent e) {
        // Checked turns the negotiated fields off and unchecked turns them back on, so both
        // transitions must reach here.
        boolean negotiated = e.getStateChange() == ItemEvent.SELECTED;
        for (int i = 0; i < _negotiated.length; i++) {
            int field = Arrays.asList(_vars).indexOf(_negotiated[i]);
            // Negotiated fields that are absent from this form's vars are skipped.
            if (field >= 0)
                setEnabled(field, !negotiated);
        }
    }
}
