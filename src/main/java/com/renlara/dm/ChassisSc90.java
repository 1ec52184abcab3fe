/*
 * Lays out a chassis with two power plugs, a serial port, an OBM port and up to two cards, giving
 * each child class its position pairs and index arrays. getChildPos and getChildIndex dispatch on
 * the class by identity checks. getChildSubclass turns a card's reported type into a concrete card
 * class, and uses unsupported placeholders for unknown types. Three fans are declared, and FC
 * interfaces use indices 129 and 130.
 */
package com.renlara.dm;

import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardEnet4Port1Gig_h;
import com.renlara.dm.elements.CardEnet6Port1Gig_h;
import com.renlara.dm.elements.CardFc2Port2Gig_h;
import com.renlara.dm.elements.CardUnsupported;
import com.renlara.dm.elements.Card_Sc90Controller;
import com.renlara.dm.elements.IbCardUnsupported;
import com.renlara.dm.elements.PortOBM_sc90;
import com.renlara.dm.elements.PortSerial_sc90;
import com.renlara.dm.elements.PowerPlug;
import com.renlara.dm.elements.PowerPlug_E;

public class ChassisSc90 extends ChassisIGR {

    public static final int MAX_NUM_FANS = 3;
    public int getMaxNumFans() { return MAX_NUM_FANS; }
    public static final int MAX_NUM_CARDS = 2;
    public int getMaxNumCards() { return MAX_NUM_CARDS; }

    public static final int[] FC_IF_INDICIES = {129, 130};

    /**
     * The two plugs are separate classes because every lookup here goes by class, and that is the
     * only way they get different positions and indices.
     */
    static final Class[] CHILDREN_CLASSES = { PowerPlug.class, PowerPlug_E.class,
                                              PortSerial_sc90.class,
                                              PortOBM_sc90.class, Card.class };
    static final int[][] POWER_POSITION1 = { {8, 8} };
    static final int[][] POWER_POSITION2 = { {741, 8} };
    static final int[][] SERIAL_POSITION = { { 456, 14} };
    static final int[][] OBM_POSITION    = { { 456, 41} };
    /**
     * Two rows, one position pair per card slot, matching MAX_NUM_CARDS of 2.
     */
    static final int[][] CARD_POSITIONS = { { 71, 2 }, { 496, 12 } };

    static final int[][] CARD_INDICES = { { 1 }, { 2 } };
    static final int[] POWER1_INDEX = { 1 };
    static final int[] POWER2_INDEX = { 2 };
    /**
     * The serial and OBM ports share index 65 and are told apart only by their class.
     */
    static final int[] SERIAL_PORT_INDEX = { 65 };
    static final int[] OBM_PORT_INDEX = { 65 };
    public int[] getFcIfIndices() { return FC_IF_INDICIES; }
    public String getBitmap() { return "sc90Chassis.gif"; }
    /**
     * Any class not matched by the checks below falls through to CARD_POSITIONS, including a class
     * missing from CHILDREN_CLASSES, whereas getChildIndex returns null for such a class.
     */
    public int[][] getChildPos(Class child)
    {
        if ( child == PowerPlug.class ) {
            return POWER_POSITION1;
        }
        else if ( child == PowerPlug_E.class ) {
            return POWER_POSITION2;
        }
        else if ( child == PortSerial_sc90.class ) {
            return SERIAL_POSITION;
        }
        else if ( child == PortOBM_sc90.class ) {
            return OBM_POSITION;
        }
        else return CARD_POSITIONS;
    }
    public Class[] getChildren() { return CHILDREN_CLASSES; }
    /**
     * i only matters for cards: i of 0 gives index 1, i of 1 gives index 2, and any larger i
     * throws ArrayIndexOutOfBoundsException.
     */
    public int[] getChildIndex(Class child, int i)
    {
        if ( child == PowerPlug.class ) {
            return POWER1_INDEX;
        }
        else if ( child == PowerPlug_E.class ) {
            return POWER2_INDEX;
        }
        else if ( child == PortSerial_sc90.class ) {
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

    public Class[] getChildSubclass(Class child)
    {
        // Card subclasses are resolved by the superclass. PowerPlug gets a two-entry array, and
        // every other non-card class gets a one-entry array holding itself.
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
            switch (type) {
            case CARD_TYPE_EN_4PORT_1G:
                return CardEnet4Port1Gig_h.class;
            case CARD_TYPE_EN_6PORT_1G:
                return CardEnet6Port1Gig_h.class;
            case CARD_TYPE_FC_2PORT_2G:
                return CardFc2Port2Gig_h.class;
            case CARD_TYPE_CONTROLLER_IB_12PORT_4X:
                return Card_Sc90Controller.class;
            default:
                // An unrecognized card type falls back on i. For example, i of 0 yields
                // IbCardUnsupported and i of 1 yields CardUnsupported.
                if (i == 0)
                    return IbCardUnsupported.class;
                else
                    return CardUnsupported.class;
            }
        }
        else
            return null;
    }
}
