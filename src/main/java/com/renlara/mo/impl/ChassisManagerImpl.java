/*
 * Caches chassis cards keyed by slot number and keeps the cache in step with an SNMP card table.
 * Each refresh bulk-reads the table, builds a TsChasCardImpl per row, and merges it into the
 * cache: unknown slots are added, known cards are updated in place, and slots missing from the
 * table are dropped. Listeners are then told about added, removed and changed cards using the
 * codes 1, 2 and 3. The constructor runs the first refresh, so cards present at that time enter
 * the cache before any listener can register and produce no added event.
 */
package com.renlara.mo.impl;

import com.renlara.mo.CardsEventListener;
import com.renlara.mo.ChassisManager;
import com.renlara.mo.MoException;
import com.renlara.mo.TsChasCard;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ChassisManagerImpl implements ChassisManager {
    private static final int NUM_CARD_COLS = 16;

    private SnmpSession session;
    private Hashtable cardTbl;
    private ArrayList listeners = new ArrayList();

    /**
     * A failed initial refresh throws MoException, so no instance is created.
     */
    public ChassisManagerImpl(SnmpSession session) throws MoException {
        this.session = session;
        cardTbl = new Hashtable();

        refresh();
    }

    /**
     * refreshCards synchronizes on this object, so a caller that locks it can read several cards
     * without a refresh running in between.
     */
    public Object getLockObj() {
        return this;
    }

    public void refresh() throws MoException {
        refreshCards();
    }

    public void refreshCards() throws MoException {
        synchronized(getLockObj()) {
            SnmpTable cTable = retrieveCards();

            refreshCardsCache(cTable);
        }
    }

    /**
     * Returns the Hashtable's live values view, so later refreshes show through it. The view is
     * not guarded by getLockObj.
     */
    public Collection getAllCards() throws MoException {
        return cardTbl.values();
    }

    public TsChasCard getCard(int slotId) throws MoException {
        return (TsChasCard)cardTbl.get(getCardKey(slotId));
    }

    /**
     * The slot number is turned into its decimal string, so slot 3 becomes "3". Every put and get
     * must use this same form.
     */
    private String getCardKey(int slotId) {
        return slotId + "";
    }

    private void refreshCardsCache(SnmpTable cTable) throws MoException {
        Collection newCards = new ArrayList();
        Collection changedCards = new ArrayList();
        Collection removedCards = new ArrayList();

        // updateCards fills the three collections and changes cardTbl before any listener runs.
        // Events then go out in a fixed order: added, removed, changed. An empty group fires
        // nothing.
        updateCards(changedCards, newCards, removedCards, cTable);

        if(newCards.size() > 0)
            fireCardsChanged(newCards, (short) 1);
        if(removedCards.size() > 0)
            fireCardsChanged(removedCards, (short) 2);
        if(changedCards.size() > 0)
            fireCardsChanged(changedCards, (short) 3);
    }

    private void updateCards(Collection changedCards,
                             Collection newCards,
                             Collection removedCards,
                             SnmpTable cTable) {
        ArrayList latestCards = new ArrayList();
        int numRows = 0;

        // A null table counts as zero rows, so the removal pass below drops every cached card.
        if (cTable != null)
            numRows = cTable.getNumRows();
        
        for(int i = 0 ; i < numRows; i++) {
            int slotId = ((SnmpInt)cTable.get("tsDevCardSlotId", i)).getValue();
            int operType = ((SnmpInt)cTable.get("tsDevCardOperType", i)).getValue();
            int adminStatus = ((SnmpInt)cTable.get("tsDevCardAdminStatus", i)).getValue();
            int operStatus = ((SnmpInt)cTable.get("tsDevCardOperStatus", i)).getValue();
            int operCode = ((SnmpInt)cTable.get("tsDevCardOperCode", i)).getValue();
            int result = ((SnmpInt)cTable.get("tsDevCardResult", i)).getValue();
            String prodSerNum = ((SnmpString)cTable.get("tsDevCardProductSerialNum", i)).toString();
            String pcaSerNum = ((SnmpString)cTable.get("tsDevCardPcaSerialNum", i)).toString();
            String pcaAssNum = ((SnmpString)cTable.get("tsDevCardPcaAssemblyNum", i)).toString();
            String fruNum = ((SnmpString)cTable.get("tsDevCardFruNum", i)).toString();
            int bootStage = ((SnmpInt)cTable.get("tsDevCardBootStage", i)).getValue();
            int bootStatus = ((SnmpInt)cTable.get("tsDevCardBootStatus", i)).getValue();

            TsChasCardImpl cardEntry = new TsChasCardImpl(
                                                                slotId,
                                                                operType,
                                                                adminStatus,
                                                                operStatus,
                                                                operCode,
                                                                result,
                                                                prodSerNum,
                                                                pcaSerNum,
                                                                pcaAssNum,
                                                                fruNum,
                                                                bootStage,
                                                                bootStatus);

            Object cardKey = getCardKey(slotId);
            TsChasCardImpl card = (TsChasCardImpl)cardTbl.get(cardKey);
            // Known cards are updated in place rather than replaced, so listeners keep the same
            // object. A card goes into changedCards only when updateValues reports a difference.
            if (card == null) {
                cardTbl.put(getCardKey(slotId), cardEntry);
                newCards.add(cardEntry);
                latestCards.add(cardEntry);
            }
            else {
                boolean changed = card.updateValues(cardEntry);
                if (changed)
                    changedCards.add(card);
                latestCards.add(card);
            }
        }

        // Drop cached cards that are no longer reported
        if (latestCards.size() != cardTbl.size()) {
            Enumeration cacheEnum = cardTbl.keys();
            while (cacheEnum.hasMoreElements()) {
                Object key = cacheEnum.nextElement();
                Object cachedCard = cardTbl.get(key);
                if (!latestCards.contains(cachedCard)) {
                    cardTbl.remove(key);
                    removedCards.add(cachedCard);
                }
            }
        }
    }

    private SnmpTable retrieveCards() throws MoException {
        int numCards = 5;
        MibNode startNode = MibNode.get("tsDevCardSlotId");
        MibNode endNode = MibNode.get("tsDevCardTableSize");
        SnmpTable sTable = null;

        try {
            List varList = SnmpUtil.getBulkVars(startNode,
                                                endNode,
                                                NUM_CARD_COLS,
                                                numCards,
                                                session);

            // If mapVars returns null, retrieveCards returns null, and updateCards then treats it
            // as an empty table and removes all cached cards.
            HashMap iMap = SnmpUtil.mapVars(varList);
            if(iMap == null)
                return null;

            sTable = (SnmpTable) iMap.get("tsDevCardSlotId");

        } catch(SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving services: " + e.getMessage());
        }

        return sTable;
    }

    /**
     * The list is a plain ArrayList with no duplicate check. A listener added twice is notified
     * twice, and removeCardEventListener drops only one copy.
     */
    public void addCardEventListener(CardsEventListener listener) {
        listeners.add(listener);
    }

    public void removeCardEventListener(CardsEventListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order, all with the same collection. Adding or removing
     * a listener from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    protected void fireCardsChanged(Collection cards, short changeType) {
        Iterator listnrIter = listeners.iterator();

        while(listnrIter.hasNext()) {
            CardsEventListener listener = (CardsEventListener)listnrIter.next();
            switch(changeType) {
                case 1:
                    listener.cardsAdded(cards);
                    break;
                case 2:
                    listener.cardsRemoved(cards);
                    break;
                case 3:
                    listener.cardsChanged(cards);
                    break;
            }
        }
    }
}
