package com.renlara.mo.xml;

import com.renlara.mo.SrpFcGateway;

/**
 * A gateway card, named by its slot: two instances of the same slot are equal.
 */
public class XmlSrpFcGatewayImpl implements SrpFcGateway {

	private int slotId;

	public XmlSrpFcGatewayImpl(int slotId) {
		this.slotId = slotId;
	}

	public int getSlotId() {
		return slotId;
	}

	public boolean equals(Object o) {
		return o instanceof XmlSrpFcGatewayImpl && ((XmlSrpFcGatewayImpl) o).slotId == slotId;
	}

	public int hashCode() {
		return slotId;
	}
}
