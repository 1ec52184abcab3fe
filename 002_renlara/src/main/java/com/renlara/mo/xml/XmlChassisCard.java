package com.renlara.mo.xml;

import com.renlara.mo.TsChasCard;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;

/**
 * A row of tsDevCardTable read over the XML interface: the card in a slot. A refresh reads a new
 * instance and update() merges it into the cached one.
 */
public class XmlChassisCard implements TsChasCard {

	private int slotId;
	private int operType;
	private int adminStatus;
	private int operStatus;
	private int operCode;
	private int result;
	private String productSerialNum;
	private String pcaSerialNum;
	private String pcaAssemblyNum;
	private String fruNum;
	private int bootStage;
	private int bootStatus;

	public XmlChassisCard(int slotId, int operType, int adminStatus, int operStatus, int operCode, int result,
		String productSerialNum, String pcaSerialNum, String pcaAssemblyNum, String fruNum, int bootStage,
		int bootStatus) {
		this.slotId = slotId;
		this.operType = operType;
		this.adminStatus = adminStatus;
		this.operStatus = operStatus;
		this.operCode = operCode;
		this.result = result;
		this.productSerialNum = productSerialNum;
		this.pcaSerialNum = pcaSerialNum;
		this.pcaAssemblyNum = pcaAssemblyNum;
		this.fruNum = fruNum;
		this.bootStage = bootStage;
		this.bootStatus = bootStatus;
	}

	public int getSlotId() {
		return slotId;
	}

	/** Takes the values of a newer read of the same slot (an XmlChassisCard); true when any differed. */
	boolean update(TsChasCard card) {
		XmlChassisCard other = (XmlChassisCard) card;
		boolean changed = operType != other.operType || adminStatus != other.adminStatus
			|| operStatus != other.operStatus || operCode != other.operCode || result != other.result
			|| !productSerialNum.equals(other.productSerialNum) || !pcaSerialNum.equals(other.pcaSerialNum)
			|| !pcaAssemblyNum.equals(other.pcaAssemblyNum) || !fruNum.equals(other.fruNum)
			|| bootStage != other.bootStage || bootStatus != other.bootStatus;
		operType = other.operType;
		adminStatus = other.adminStatus;
		operStatus = other.operStatus;
		operCode = other.operCode;
		result = other.result;
		productSerialNum = other.productSerialNum;
		pcaSerialNum = other.pcaSerialNum;
		pcaAssemblyNum = other.pcaAssemblyNum;
		fruNum = other.fruNum;
		bootStage = other.bootStage;
		bootStatus = other.bootStatus;
		return changed;
	}

	/** The slot, type and operational status, e.g. "slot 2: fc2port2G, up" */
	public String toString() {
		return "slot " + slotId + ": " + MibEnum.getLabel(MibNode.get("tsDevCardOperType").getEnums(), operType) + ", "
			+ MibEnum.getLabel(MibNode.get("tsDevCardOperStatus").getEnums(), operStatus);
	}
}
