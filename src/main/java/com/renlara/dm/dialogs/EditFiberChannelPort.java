package com.renlara.dm.dialogs;

/**
 * The form of a Fibre Channel port: its admin speed is off while auto-negotiation is on.
 */
public class EditFiberChannelPort extends EditEthernetPort {

    public EditFiberChannelPort(String[] vars) {
        // Only the admin speed follows auto-negotiation here, not duplex.
        super(vars, new String[] { "tsDevPortFcAdminSpeed" });
    }
}
