package com.renlara.mo;

/**
 * The subnet manager of a chassis, as its smConfigTable reports it.
 */
public class IbSmConfig {

	/** smConfigOperStatus master(3) */
	public static final int OPER_MASTER = 3;

	private int operStatus;

	/** @param operStatus the smConfigOperStatus value: notActive(0), discovering(1), standby(2), master(3) */
	public IbSmConfig(int operStatus) {
		this.operStatus = operStatus;
	}

	/** true when this subnet manager is the master of its subnet */
	public boolean isMasterSm() {
		// Only master(3) counts; discovering(1) and standby(2) give false.
		return operStatus == OPER_MASTER;
	}
}
