package com.renlara.dm.dialogs;

import com.galtetix.dm.DMDialog;
import com.galtetix.lib.snmp.SnmpSession;

import javax.swing.JFrame;

/**
 * The dialog of the management ports, a tab for each port (serial, Ethernet, InfiniBand); it
 * opens on the tab of the port it was opened for.
 */
public class MgmtPortsDialog extends DMDialog {

    public MgmtPortsDialog(JFrame parent, SnmpSession session) {
        super(parent, session);
    }

    /** Selects the tab shown first, by the order the panels were added */
    public void setInitialTabIndex(int index) {
        // Before the tabs exist the call does nothing; an index past the last tab goes through to
        // the tabbed pane as given.
        if (_tabs != null)
            _tabs.setSelectedIndex(index);
    }
}
