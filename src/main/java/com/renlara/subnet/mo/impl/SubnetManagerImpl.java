/*
 * Holds one subnet's values from its smConfigTable row, plus its smDbSyncTable row once
 * setDBSyncInfo has been called. A caller builds an instance from a fresh reading. It then hands
 * that instance to updateValues on the instance it keeps, which copies every value except the
 * subnet prefix. The return value tells the caller whether anything differed, and so whether a
 * change is worth reporting. The static getSnmpIndex methods give the instance index under which
 * both rows of a subnet are addressed.
 */
package com.renlara.subnet.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.impl.SnmpUtil;
import com.renlara.subnet.mo.SubnetManager;

/**
 * The values of a subnet manager as read from its rows of smConfigTable and smDbSyncTable.
 */
public class SubnetManagerImpl implements SubnetManager {

	private AddressId subnetPrefix;
	private AddressId guid;
	private int priority;
	private AddressId smKey;
	private int adminStatus;
	private int operStatus;
	private long actCount;
	private int sweepInterval;
	private int responseTimeout;
	private int masterPollInterval;
	private int masterPollRetries;
	private int maxActiveSms;
	private int lmc;

	// smDbSync, 1 = true for dbSyncEnable
	private int dbSyncEnable;
	private int dbSyncMaxBackupSms;
	private int dbSyncSessionTimeout;
	private int dbSyncPollInterval;
	private int dbSyncColdSyncTimeout;
	private int dbSyncColdSyncLimit;
	private int dbSyncColdSyncLimitPeriod;
	private int dbSyncNewSessionDelay;
	private int dbSyncResyncInterval;
	private int dbSyncState;

	/**
	 * Only the config columns are set here. Until setDBSyncInfo runs, every db sync field is 0, so
	 * isDbSyncEnabled is false and each db sync getter returns 0.
	 */
	public SubnetManagerImpl(AddressId subnetPrefix, AddressId guid, int priority, AddressId smKey, int adminStatus,
			int operStatus, long actCount, int sweepInterval, int responseTimeout, int masterPollInterval,
			int masterPollRetries, int maxActiveSms, int lmc) {
		this.subnetPrefix = subnetPrefix;
		this.guid = guid;
		this.priority = priority;
		this.smKey = smKey;
		this.adminStatus = adminStatus;
		this.operStatus = operStatus;
		this.actCount = actCount;
		this.sweepInterval = sweepInterval;
		this.responseTimeout = responseTimeout;
		this.masterPollInterval = masterPollInterval;
		this.masterPollRetries = masterPollRetries;
		this.maxActiveSms = maxActiveSms;
		this.lmc = lmc;
	}

	/**
	 * enable is the raw MIB integer. isDbSyncEnabled treats only 1 as enabled, so 2, 0 or any
	 * other value reads as disabled.
	 */
	public void setDBSyncInfo(int enable, int maxBackupSms, int sessionTimeout, int pollInterval, int coldSyncTimeout,
			int coldSyncLimit, int coldSyncLimitPeriod, int newSessionDelay, int resyncInterval, int state) {
		dbSyncEnable = enable;
		dbSyncMaxBackupSms = maxBackupSms;
		dbSyncSessionTimeout = sessionTimeout;
		dbSyncPollInterval = pollInterval;
		dbSyncColdSyncTimeout = coldSyncTimeout;
		dbSyncColdSyncLimit = coldSyncLimit;
		dbSyncColdSyncLimitPeriod = coldSyncLimitPeriod;
		dbSyncNewSessionDelay = newSessionDelay;
		dbSyncResyncInterval = resyncInterval;
		dbSyncState = state;
	}

	/**
	 * Takes over the values of a newer reading of the same subnet.
	 *
	 * @return true if any value differed
	 */
	public boolean updateValues(SubnetManagerImpl s) {
		// The comparison is made before any field is overwritten; afterwards the old values are
		// gone. The subnet prefix is neither compared nor copied, since it is what pairs the two
		// readings. For example, if only operStatus goes from 1 to 3, changed is true and every
		// field is still taken over.
		boolean changed = !guid.equals(s.guid) || priority != s.priority || !smKey.equals(s.smKey)
			|| adminStatus != s.adminStatus || operStatus != s.operStatus || actCount != s.actCount
			|| sweepInterval != s.sweepInterval || responseTimeout != s.responseTimeout
			|| masterPollInterval != s.masterPollInterval || masterPollRetries != s.masterPollRetries
			|| maxActiveSms != s.maxActiveSms || lmc != s.lmc || dbSyncEnable != s.dbSyncEnable
			|| dbSyncMaxBackupSms != s.dbSyncMaxBackupSms || dbSyncSessionTimeout != s.dbSyncSessionTimeout
			|| dbSyncPollInterval != s.dbSyncPollInterval || dbSyncColdSyncTimeout != s.dbSyncColdSyncTimeout
			|| dbSyncColdSyncLimit != s.dbSyncColdSyncLimit || dbSyncColdSyncLimitPeriod != s.dbSyncColdSyncLimitPeriod
			|| dbSyncNewSessionDelay != s.dbSyncNewSessionDelay || dbSyncResyncInterval != s.dbSyncResyncInterval
			|| dbSyncState != s.dbSyncState;
		// The whole newer reading is copied whether or not changed is true, so fields the
		// comparison might miss still follow the chassis.
		guid = s.guid;
		priority = s.priority;
		smKey = s.smKey;
		adminStatus = s.adminStatus;
		operStatus = s.operStatus;
		actCount = s.actCount;
		sweepInterval = s.sweepInterval;
		responseTimeout = s.responseTimeout;
		masterPollInterval = s.masterPollInterval;
		masterPollRetries = s.masterPollRetries;
		maxActiveSms = s.maxActiveSms;
		lmc = s.lmc;
		// Going through setDBSyncInfo copies the db sync values in the same way a first reading
		// sets them, dbSyncState included.
		setDBSyncInfo(s.dbSyncEnable, s.dbSyncMaxBackupSms, s.dbSyncSessionTimeout, s.dbSyncPollInterval,
			s.dbSyncColdSyncTimeout, s.dbSyncColdSyncLimit, s.dbSyncColdSyncLimitPeriod, s.dbSyncNewSessionDelay,
			s.dbSyncResyncInterval, s.dbSyncState);
		// This reports the result of the comparison made before the copy; comparing again now
		// would always find the values equal.
		return changed;
	}

	/** The instance index of the subnet's rows: the octets of the subnet prefix */
	public static int[] getSnmpIndex(SubnetManager subnet) {
		// Delegates to the prefix overload, so a SubnetManager and its bare prefix give the same
		// index.
		return getSnmpIndex(subnet.getSubnetPrefix());
	}

	public static int[] getSnmpIndex(AddressId subnetPrefix) {
		// The index is built by SnmpUtil.createSnmpIndex from a single octet-string component, the
		// prefix's bytes, which is how the subnet tables are keyed.
		return SnmpUtil.createSnmpIndex(new byte[][] { subnetPrefix.getValue() });
	}

	public AddressId getSubnetPrefix() {
		return subnetPrefix;
	}

	public AddressId getGuid() {
		return guid;
	}

	public int getPriority() {
		return priority;
	}

	public AddressId getSmKey() {
		return smKey;
	}

	public int getAdminStatus() {
		return adminStatus;
	}

	public int getOperStatus() {
		return operStatus;
	}

	public long getActCount() {
		return actCount;
	}

	public int getSweepInterval() {
		return sweepInterval;
	}

	public int getResponseTimeout() {
		return responseTimeout;
	}

	public int getMasterPollInterval() {
		return masterPollInterval;
	}

	public int getMasterPollRetries() {
		return masterPollRetries;
	}

	public int getMaxActiveSms() {
		return maxActiveSms;
	}

	public int getLmc() {
		return lmc;
	}

	public boolean isDbSyncEnabled() {
		// 1 is the only enabled value. A subnet whose db sync row was never applied has 0 here and
		// reads as disabled.
		return dbSyncEnable == 1;
	}

	public int getDbSyncMaxBackupSms() {
		return dbSyncMaxBackupSms;
	}

	public int getDbSyncSessionTimeout() {
		return dbSyncSessionTimeout;
	}

	public int getDbSyncPollInterval() {
		return dbSyncPollInterval;
	}

	public int getDbSyncColdSyncTimeout() {
		return dbSyncColdSyncTimeout;
	}

	public int getDbSyncColdSyncLimit() {
		return dbSyncColdSyncLimit;
	}

	public int getDbSyncColdSyncLimitPeriod() {
		return dbSyncColdSyncLimitPeriod;
	}

	public int getDbSyncNewSessionDelay() {
		return dbSyncNewSessionDelay;
	}

	public int getDbSyncResyncInterval() {
		return dbSyncResyncInterval;
	}

	public int getDbSyncState() {
		return dbSyncState;
	}
}
