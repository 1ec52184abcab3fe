package com.renlara.dm.dialogs;

import com.galtetix.dm.DMPanel;
import com.galtetix.lib.snmp.SnmpSession;

import javax.swing.JFrame;

/**
 * The management ports dialog of the menu, which names no port: its panels keep the row they
 * were given (the management port's), whatever index the dialog is opened with.
 */
public class MgmtPortsDialogNoIndex extends MgmtPortsDialog {

    public MgmtPortsDialogNoIndex(JFrame parent, SnmpSession session) {
        super(parent, session);
    }

    public void setIndex(int[] index) {
        // The first call, made before any panel exists, takes the index given; every later call
        // reuses the first panel's index.
        super.setIndex(_tabPanels.isEmpty() ? index : ((DMPanel) _tabPanels.elementAt(0)).getIndex());
    }
}
