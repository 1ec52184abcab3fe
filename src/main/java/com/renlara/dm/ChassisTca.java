/*
 * Lays out a chassis with one card slot, a serial port and an OBM port, with no fans and FC
 * interface indices 65 and 66. Child lookups match on class identity and return fixed position and
 * index arrays. getChildSubclass maps a card's reported type to one of four card classes, or to
 * CardUnsupported. The chassis also supplies its own dialog class and UI properties file.
 */
package com.renlara.dm;

import com.renlara.dm.dialogs.TcaDialogs;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardEnet4Port1Gig_h;
import com.renlara.dm.elements.CardEnet6Port1Gig_h;
import com.renlara.dm.elements.CardFc2Port2Gig_h;
import com.renlara.dm.elements.CardFc4Port2Gig_h;
import com.renlara.dm.elements.CardUnsupported;
import com.renlara.dm.elements.PortOBM_sc90;
import com.renlara.dm.elements.PortSerial_sc90;
import com.renlara.dm.elements.PowerPlug;

public class ChassisTca extends ChassisIGR {
    public static final int MAX_NUM_FANS = 0;
    public int getMaxNumFans() { return MAX_NUM_FANS; }

    public static final int MAX_NUM_CARDS = 1;
    public int getMaxNumCards() { return MAX_NUM_CARDS; }

    public static final int[] FC_IF_INDICIES = { 65, 66 };

    static final Class[] CHILDREN_CLASSES = { PortSerial_sc90.class,
                                              PortOBM_sc90.class, Card.class };
    static final int[][] SERIAL_POSITION = { { 11, 13} };
    static final int[][] OBM_POSITION    = { { 11, 40} };
    static final int[][] CARD_POSITIONS = { { 50, 12 } };

    static final int[][] CARD_INDICES = { { 1 } };
    /**
     * The serial and OBM ports share index 65 and are distinguished only by class.
     */
    static final int[] SERIAL_PORT_INDEX = { 65 };
    static final int[] OBM_PORT_INDEX = { 65 };
    public int[] getFcIfIndices() { return FC_IF_INDICIES; }
    public String getBitmap() { return "tcaChassis.gif"; }
    /**
     * Any class other than the two ports falls through to CARD_POSITIONS, even one that is not
     * listed in CHILDREN_CLASSES.
     */
    public int[][] getChildPos(Class child)
    {
        if ( child == PortSerial_sc90.class ) {
            return SERIAL_POSITION;
        }
        else if ( child == PortOBM_sc90.class ) {
            return OBM_POSITION;
        }
        else return CARD_POSITIONS;
    }
    public Class[] getChildren() { return CHILDREN_CLASSES; }
    /**
     * For cards, i picks a row, and with one slot only i of 0 is in range. The port branches
     * ignore i.
     */
    public int[] getChildIndex(Class child, int i)
    {
        if ( child == PortSerial_sc90.class ) {
            return SERIAL_PORT_INDEX;
        }
        else if ( child == PortOBM_sc90.class ) {
            return OBM_PORT_INDEX;
        }
        else if ( child == Card.class )
            return CARD_INDICES[i];
        else
            return null;
    }

    /**
     * Cards defer to the superclass, and any other class gets an array containing the class
     * itself.
     */
    public Class[] getChildSubclass(Class child)
    {
        if ( child == Card.class ) {
            return super.getChildSubclass(child);
        }
        else if ( child == PowerPlug.class ) {
            return new Class[] { child, child };
        }
        else
            return new Class[] { child };
    }
    protected Class getChildSubclass(Class child, int i, int type)
    {
        if ( child == Card.class ) {
            // Unlike ChassisSc90, this chassis accepts the 4-port FC card but has no controller
            // card type.
            switch (type) {
            case CARD_TYPE_EN_4PORT_1G:
                return CardEnet4Port1Gig_h.class;
            case CARD_TYPE_EN_6PORT_1G:
                return CardEnet6Port1Gig_h.class;
            case CARD_TYPE_FC_2PORT_2G:
                return CardFc2Port2Gig_h.class;
            case CARD_TYPE_FC_4PORT_2G:
                return CardFc4Port2Gig_h.class;
            // Every unrecognized type maps to CardUnsupported whatever i is, so there is no
            // slot-dependent placeholder as in ChassisSc90.
            default:
                return CardUnsupported.class;
            }
        }
        else
            return null;
    }


    public Class getDialogClass() { return TcaDialogs.class; }

    public String getUiPropertiesFile() { return "ui-tca.properties"; }
}
