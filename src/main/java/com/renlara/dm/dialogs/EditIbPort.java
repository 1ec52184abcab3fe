package com.renlara.dm.dialogs;

/**
 * The form of an InfiniBand port: its admin speed is off while auto-negotiation is on.
 */
public class EditIbPort extends EditEthernetPort {

    public EditIbPort(String[] vars) {
        // Only the InfiniBand admin speed follows auto-negotiation here, not duplex.
        super(vars, new String[] { "tsDevPortIbAdminSpeed" });
    }
}
