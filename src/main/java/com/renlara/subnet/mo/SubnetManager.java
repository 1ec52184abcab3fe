package com.renlara.subnet.mo;

import com.renlara.mo.AddressId;

/**
 * The subnet manager of one subnet (a row of smConfigTable) with its database synchronization
 * settings (the row of smDbSyncTable of the same subnet prefix).
 */
public interface SubnetManager {

	/**
	 * This prefix pairs the smConfigTable row with the smDbSyncTable row.
	 */
	public AddressId getSubnetPrefix();

	public AddressId getGuid();

	public int getPriority();

	public AddressId getSmKey();

	/** 1 enabled, 2 disabled */
	public int getAdminStatus();

	/** 0 not active, 1 discovering, 2 standby, 3 master */
	public int getOperStatus();

	public long getActCount();

	public int getSweepInterval();

	public int getResponseTimeout();

	public int getMasterPollInterval();

	public int getMasterPollRetries();

	public int getMaxActiveSms();

	public int getLmc();

	/**
	 * The dbSync values come from smDbSyncTable and the others from smConfigTable.
	 */
	public boolean isDbSyncEnabled();

	public int getDbSyncMaxBackupSms();

	public int getDbSyncSessionTimeout();

	public int getDbSyncPollInterval();

	public int getDbSyncColdSyncTimeout();

	public int getDbSyncColdSyncLimit();

	public int getDbSyncColdSyncLimitPeriod();

	public int getDbSyncNewSessionDelay();

	public int getDbSyncResyncInterval();

	public int getDbSyncState();
}
