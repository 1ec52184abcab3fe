package com.renlara.mo;

/**
 * The membership of a bridge group in an Ethernet redundancy group: the group (0 for none), the
 * failover priority configured and the one in use.
 */
public class EnRdncyMemberBinding {

	/**
	 * 0 means the bridge group is in no redundancy group.
	 */
	private int redundancyGroupId;
	private int adminPriority;
	/**
	 * May differ from adminPriority; this is the one in use.
	 */
	private int operPriority;

	public EnRdncyMemberBinding(int redundancyGroupId, int adminPriority, int operPriority) {
		this.redundancyGroupId = redundancyGroupId;
		this.adminPriority = adminPriority;
		this.operPriority = operPriority;
	}

	public int getRedundancyGroupId() {
		return redundancyGroupId;
	}

	public int getAdminPriority() {
		return adminPriority;
	}

	public int getOperPriority() {
		return operPriority;
	}
}
