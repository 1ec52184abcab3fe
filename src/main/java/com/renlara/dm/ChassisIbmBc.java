/*
 * Describes a chassis with one card slot and no other child elements: one card at position (1, 1)
 * with index 1, no fans and no FC interface indices. A card whose reported type is 21 resolves to
 * CardIbmBc, and any other type or non-card class resolves to null. Interface indices come from a
 * SingleSlotIfIndexEncoder.
 */
package com.renlara.dm;

import com.renlara.dm.dialogs.TcaDialogs;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardIbmBc;
import com.galtetix.lib.jnm.IfIndexIf;

public class ChassisIbmBc extends ChassisIGR {
    public static final int CARD_TYPE_IB_14PORT_1X_4PORT_4X = 21;

    public String getUiPropertiesFile() { return "ui-bcSc.properties"; }

    public static final int MAX_NUM_FANS = 0;
    public static final int MAX_NUM_CARDS = 1;
    public int getMaxNumFans() { return MAX_NUM_FANS; }
    public int getMaxNumCards() { return MAX_NUM_CARDS; }

    /**
     * Empty, so getFcIfIndices reports no FC interfaces for this chassis.
     */
    public static final int[] FC_IF_INDICIES = {};

    static final Class[] CHILDREN_CLASSES = { Card.class };
    /**
     * A single row, one position pair for the one card slot, matching MAX_NUM_CARDS of 1.
     */
    static final int[][] CARD_POSITIONS = { { 1, 1 } };
    static final int[][] CARD_INDICES = { { 1 } };
    public int[] getFcIfIndices() { return FC_IF_INDICIES; }
    public String getBitmap() { return "ibmBcChassis.gif"; }
    public int[][] getChildPos(Class child)
    {
        if ( child == Card.class )
            return CARD_POSITIONS;
        else
            return null;
    }
    public Class[] getChildren() { return CHILDREN_CLASSES; }
    /**
     * CARD_INDICES has one row, so only i of 0 is valid for cards; any other i throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] getChildIndex(Class child, int i)
    {
        if ( child == Card.class )
            return CARD_INDICES[i];
        else
            return null;
    }

    public Class[] getChildSubclass(Class child)
    {
        if ( child == Card.class ) {
            return super.getChildSubclass(child);
        }
        else
            return null;
    }
    /**
     * There is no unsupported-card fallback here: a card type other than 21 returns null.
     */
    protected Class getChildSubclass(Class child, int i, int type)
    {
        if ( child == Card.class ) {
            switch (type) {
            case CARD_TYPE_IB_14PORT_1X_4PORT_4X:
                return CardIbmBc.class;
            default:
                return null;
            }
        }
        else
            return null;
    }

    public Class getDialogClass() { return TcaDialogs.class; }

    public ChassisIbmBc() {
    }
    protected IfIndexIf createIfIndexIf() { return new SingleSlotIfIndexEncoder(); }

}
