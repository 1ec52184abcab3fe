package com.renlara.mo;

/**
 * A card with FC ports that carries SRP connections, named by its slot.
 */
public interface SrpFcGateway {

	/**
	 * The chassis slot of the card.
	 */
	int getSlotId();
}
