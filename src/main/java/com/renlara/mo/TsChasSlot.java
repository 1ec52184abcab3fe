package com.renlara.mo;

/**
 * A card slot of a chassis and the kind of card it takes.
 */
public interface TsChasSlot {

	/** A slot for a line card: gateway (I/O) or switch ports */
	int TYPE_LINE_CARD = 1;
	/** A slot for a controller card */
	int TYPE_CONTROLLER = 2;

	/**
	 * Slot numbers start at 1 in layouts built by TsChasSlotImpl.createLayout.
	 */
	int getSlotId();

	/** TYPE_LINE_CARD or TYPE_CONTROLLER */
	int getSlotType();
}
