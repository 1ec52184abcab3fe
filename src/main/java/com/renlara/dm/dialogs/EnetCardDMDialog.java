package com.renlara.dm.dialogs;

import com.galtetix.dm.DMDialog;
import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import javax.swing.JFrame;

/**
 * The dialog of an Ethernet card (or of several): it shows the card's Ethernet ports, a column
 * each, the ports being the rows of tsDevPortTable on the card whose type is an Ethernet one.
 */
public class EnetCardDMDialog extends DMDialog {

    public EnetCardDMDialog(JFrame parent, SnmpSession session) {
        super(parent, session);
    }

    public void setIndex(int[] index) {
        // A single card is handled as a set of one, with the same port lookup.
        Array cards = new Array(1);
        cards.addElement(index);
        setMultipleIndeces(cards, false);
    }

    /** The cards' indices become those of their Ethernet ports */
    public void setMultipleIndeces(Array cards, boolean isPort) {
        Array ports = new Array();
        try {
            // tsDevPortType is walked once for all the cards, not once per card.
            Array ethernet = ethernetPorts();
            for (int i = 0; i < cards.size(); i++)
                for (int j = 0; j < ethernet.size(); j++) {
                    int ifIndex = ((Integer) ethernet.elementAt(j)).intValue();
                    // A port belongs to a card when its card equals the card's first index; ports
                    // come out grouped by card, in walk order within each.
                    if (Discover._IfIndexIf.ifIndex2Card(ifIndex) == ((int[]) cards.elementAt(i))[0])
                        ports.addElement(new int[] { ifIndex });
                }
        } catch (SnmpException ex) {
            // On a failed walk the ports found so far, possibly none, are still shown.
            Util.errorMessage(this, ex.getMessage());
        }
        super.setMultipleIndeces(ports, true);
    }

    /** The ifIndex of every Ethernet port, walking tsDevPortType once */
    Array ethernetPorts() throws SnmpException {
        // Falls back to the discovery session when the dialog has none.
        SnmpSession session = _session != null ? _session : Discover.getSession();
        MibNode type = MibNode.get("tsDevPortType");
        SnmpOID oid = new SnmpOID(type.getOid());
        Array ethernet = new Array();
        while (true) {
            SnmpPDU pdu = new SnmpPDU((byte) -95, new Array(1)); // get next
            pdu.addNull(oid);
            SnmpVarBind vb = (SnmpVarBind) session.send(pdu).getVariables().elementAt(0);
            oid = vb.getOid();
            // The walk ends at the end of the MIB view or at the first OID past the tsDevPortType
            // column.
            if (vb.isEndOfMibView() || !oid.startsWith(type.getOid()))
                return ethernet;
            // A value that is not an integer, or not one of the column's labels, gives no label
            // and its port is skipped.
            String label = vb.getVar() instanceof SnmpInt
                    ? MibEnum.getLabel(type.getEnums(), ((SnmpInt) vb.getVar()).getValue()) : null;
            // The sub-id just after the column OID is the port's ifIndex.
            if (label != null && label.startsWith("ethernet"))
                ethernet.addElement(new Integer(oid.getValue()[type.getOid().length]));
        }
    }
}
