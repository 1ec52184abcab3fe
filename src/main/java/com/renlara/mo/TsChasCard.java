package com.renlara.mo;

/**
 * A card in a chassis slot.
 */
public interface TsChasCard {

	/**
	 * The slot the card sits in; TsChasCardComparator orders cards by it.
	 */
	int getSlotId();
}
