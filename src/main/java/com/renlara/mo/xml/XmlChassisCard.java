package com.renlara.mo.xml;

import com.renlara.mo.TsChasCard;
import com.renlara.mo.impl.TsChasCardImpl;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;

/**
 * A row of tsDevCardTable read over the XML interface: the card in a slot. A refresh reads a new
 * instance and update() merges it into the cached one.
 */
public class XmlChassisCard extends TsChasCardImpl {

	public XmlChassisCard(int slotId, int operType, int adminStatus, int operStatus, int operCode, int result,
		String productSerialNum, String pcaSerialNum, String pcaAssemblyNum, String fruNum, int bootStage,
		int bootStatus) {
		super(slotId, operType, adminStatus, operStatus, operCode, result, productSerialNum, pcaSerialNum,
			pcaAssemblyNum, fruNum, bootStage, bootStatus);
	}

	/** Takes the values of a newer read of the same slot (an XmlChassisCard); true when any differed. */
	boolean update(TsChasCard card) {
		// The cast needs an XmlChassisCard. updateCards copies the read cards into an
		// XmlChassisCard array, so they already are one.
		return updateValues((XmlChassisCard) card);
	}

	/** The slot, type and operational status, e.g. "slot 2: fc2port2G, up" */
	public String toString() {
		// The labels are looked up in the MIB definitions at each call, from the card's numeric
		// type and status.
		return "slot " + getSlotId() + ": " + MibEnum.getLabel(MibNode.get("tsDevCardOperType").getEnums(), operType) + ", "
			+ MibEnum.getLabel(MibNode.get("tsDevCardOperStatus").getEnums(), operStatus);
	}
}
