package com.renlara.mo;

import java.util.Collection;

/**
 * The cards of a chassis, read over SNMP and kept; a refresh reads them again and tells the
 * CardsEventListeners which cards came, went or changed.
 */
public interface ChassisManager {

	Object getLockObj();

	void refresh() throws MoException;

	void refreshCards() throws MoException;

	/** TsChasCard of every slot that holds a card */
	Collection getAllCards() throws MoException;

	/** The card in a slot, null when the slot is empty */
	TsChasCard getCard(int slotId) throws MoException;

	/**
	 * Listeners hear of cards that came, went or changed when a refresh finds them.
	 */
	void addCardEventListener(CardsEventListener listener);

	void removeCardEventListener(CardsEventListener listener);
}
