package com.renlara.mo.impl;

import com.renlara.mo.SrpFcGateway;

/**
 * A gateway card, named by its slot: two instances of the same slot are equal.
 */
public class SrpFcGatewayImpl implements SrpFcGateway {

	private int slotId;

	public SrpFcGatewayImpl(int slotId) {
		this.slotId = slotId;
	}

	public int getSlotId() {
		return slotId;
	}

	public boolean equals(Object o) {
		return o instanceof SrpFcGatewayImpl && ((SrpFcGatewayImpl) o).slotId == slotId;
	}

	/**
	 * The hash is the slot number, so two gateways that are equal always hash alike.
	 */
	public int hashCode() {
		return slotId;
	}
}
