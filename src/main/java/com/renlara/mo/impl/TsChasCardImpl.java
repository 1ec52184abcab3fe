package com.renlara.mo.impl;

import com.renlara.mo.TsChasCard;

/**
 * A row of tsDevCardTable, the card in a slot.  A refresh reads a new instance and updateValues()
 * merges it into the cached one.  XmlChassisCard is the same row read over the XML interface.
 */
public class TsChasCardImpl implements TsChasCard {

	private int slotId;
	/**
	 * operType and operStatus are protected so subclasses can read them directly.
	 */
	protected int operType;
	private int adminStatus;
	protected int operStatus;
	private int operCode;
	private int result;
	private String productSerialNum;
	private String pcaSerialNum;
	private String pcaAssemblyNum;
	private String fruNum;
	private int bootStage;
	private int bootStatus;

	public TsChasCardImpl(int slotId, int operType, int adminStatus, int operStatus, int operCode, int result,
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

	/** Takes the values of a newer read of the same slot; true when any differed. */
	protected boolean updateValues(TsChasCardImpl other) {
		// slotId is neither compared nor copied. The other read must be for the same slot.
		boolean changed = operType != other.operType || adminStatus != other.adminStatus
			|| operStatus != other.operStatus || operCode != other.operCode || result != other.result
			|| !productSerialNum.equals(other.productSerialNum) || !pcaSerialNum.equals(other.pcaSerialNum)
			|| !pcaAssemblyNum.equals(other.pcaAssemblyNum) || !fruNum.equals(other.fruNum)
			|| bootStage != other.bootStage || bootStatus != other.bootStatus;
		// Copied only after the comparison, so the result reflects old values against new ones.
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
}
