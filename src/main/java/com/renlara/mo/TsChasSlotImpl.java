package com.renlara.mo;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot of a chassis layout.
 */
public class TsChasSlotImpl implements TsChasSlot {

	private int slotId;
	private int slotType;

	public TsChasSlotImpl(int slotId, int slotType) {
		this.slotId = slotId;
		this.slotType = slotType;
	}

	public int getSlotId() {
		return slotId;
	}

	public int getSlotType() {
		return slotType;
	}

	/** The slots 1 to numSlots: controller slots those of controllerSlots, line card slots the others */
	public static List createLayout(int numSlots, int[] controllerSlots) {
		// A negative numSlots makes ArrayList throw; zero gives an empty list.
		List slots = new ArrayList(numSlots);
		// Example: createLayout(4, {1}) gives slot 1 controller and slots 2 to 4 line card;
		// controller numbers outside 1..numSlots match no slot.
		for (int i = 1; i <= numSlots; i++) {
			int type = TYPE_LINE_CARD;
			for (int c = 0; c < controllerSlots.length; c++)
				if (controllerSlots[c] == i)
					type = TYPE_CONTROLLER;
			slots.add(new TsChasSlotImpl(i, type));
		}
		return slots;
	}
}
