package com.renlara.dm.dialogs;

import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * The form of a new trap receiver, its address filled in with this station's address as the
 * chassis reaches it, so that the chassis sends its traps here.
 */
public class InsertTrap extends InsertForm {

    /**
     * The table given is the one the new row will be added to.
     */
    public InsertTrap(EditTable table) {
        super(table);
    }

    protected void build() {
        super.build();
        // Only the trap receiver address is filled in; the other fields keep what super.build gave
        // them.
        for (int i = 0; i < _vars.length; i++)
            if (_vars[i].equals("tsSysTrapRecvAddr"))
                setComponentText(i, getLocalAddress());
    }

    /** The address of this station toward the chassis, "" when unknown */
    String getLocalAddress() {
        try {
            // Connecting a UDP socket sends nothing; it only picks the route, so the local address
            // is the one this station uses toward the chassis, even with several interfaces.
            DatagramSocket s = new DatagramSocket();
            try {
                s.connect(getSession().getAddress(), getSession().getRemotePort());
                return s.getLocalAddress().getHostAddress();
            } finally {
                s.close();
            }
        } catch (IOException ex) {
            return "";
        } catch (RuntimeException ex) {
            return ""; // no address to connect to
        }
    }
}
