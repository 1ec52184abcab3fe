package com.renlara.mo;

import java.util.Collection;

/**
 * Told by a ChassisManager which cards (Collections of TsChasCard) came, went or changed.
 */
public interface CardsEventListener {

	/**
	 * Each collection holds TsChasCard objects.
	 */
	void cardsAdded(Collection cards);

	void cardsRemoved(Collection cards);

	void cardsChanged(Collection cards);
}
