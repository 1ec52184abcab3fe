/*
 * Holds the chassis-wide SRP settings as plain fields that a subclass sets after reading them, so
 * this class itself never touches SNMP. Callers get each setting either from its typed getter or
 * by MIB column name through getProperty, and both read the same fields. The settings fall into
 * one global switch, three default policies and two matching groups of ITL defaults, one for
 * random access and one for sequential LUNs, whose getProperty names differ only by Itl against
 * SeqItl.
 */
package com.renlara.mo.impl;

import com.renlara.mo.MoException;

/**
 * The global SRP settings (tsSrpGlobal): SRP on or off and the defaults of new ITLs, for random
 * access (Itl) and sequential (SeqItl) LUNs.  Policies are SrpManager.POLICY_RESTRICTED or
 * POLICY_UNRESTRICTED.  A new instance holds the settings of a chassis not yet read: all off or 0.
 * Subclasses fill the fields from what they read.
 */
public class SrpGlobalPolicies {

	/**
	 * Reported by getProperty as a Boolean under tsSrpGlobalEnable; false until a subclass sets
	 * it.
	 */
	protected boolean srpEnabled;
	/**
	 * getProperty names this one tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy, not after the
	 * field, and returns the stored int with no conversion, so it must already hold a policy
	 * constant rather than a raw MIB value.
	 */
	protected int defaultTgtPortMaskPolicy;
	protected int defaultGatewayPortMaskPolicy;
	protected int defaultLunPolicy;

	/**
	 * Defaults for ITLs of random access LUNs, read by getProperty under the tsSrpGlobalDefaultItl
	 * names; each matches a field of the SeqItl group below.
	 */
	protected int defaultItlHiMark;
	protected int defaultItlMaxRetry;
	protected int defaultItlMinIoTimeout;
	/**
	 * The five switches below are named Dynamic in full in their MIB names, where the fields
	 * abbreviate it to Dyn.
	 */
	protected boolean defaultItlDynPathAffinity;
	protected boolean defaultItlDynGatewayPortLoadBalancing;
	protected boolean defaultItlDynStoragePortLoadBalancing;
	protected boolean defaultItlDynGatewayPortFailover;
	protected boolean defaultItlDynStoragePortFailover;

	/**
	 * The same settings for sequential LUNs, kept apart so that the two kinds of LUN can get
	 * different defaults.
	 */
	protected int defaultSeqItlHiMark;
	protected int defaultSeqItlMaxRetry;
	protected int defaultSeqItlMinIoTimeout;
	protected boolean defaultSeqItlDynPathAffinity;
	protected boolean defaultSeqItlDynGatewayPortLoadBalancing;
	protected boolean defaultSeqItlDynStoragePortLoadBalancing;
	protected boolean defaultSeqItlDynGatewayPortFailover;
	protected boolean defaultSeqItlDynStoragePortFailover;

	public SrpGlobalPolicies() {
	}

	public boolean isSrpEnabled() {
		return srpEnabled;
	}

	public int getDefaultTgtPortMaskPolicy() {
		return defaultTgtPortMaskPolicy;
	}

	public int getDefaultGatewayPortMaskPolicy() {
		return defaultGatewayPortMaskPolicy;
	}

	public int getDefaultLunPolicy() {
		return defaultLunPolicy;
	}

	public int getDefaultItlHiMark() {
		return defaultItlHiMark;
	}

	public int getDefaultItlMaxRetry() {
		return defaultItlMaxRetry;
	}

	public int getDefaultItlMinIoTimeout() {
		return defaultItlMinIoTimeout;
	}

	public boolean isDefaultItlDynPathAffinity() {
		return defaultItlDynPathAffinity;
	}

	public boolean isDefaultItlDynGatewayPortLoadBalancing() {
		return defaultItlDynGatewayPortLoadBalancing;
	}

	public boolean isDefaultItlDynStoragePortLoadBalancing() {
		return defaultItlDynStoragePortLoadBalancing;
	}

	public boolean isDefaultItlDynGatewayPortFailover() {
		return defaultItlDynGatewayPortFailover;
	}

	public boolean isDefaultItlDynStoragePortFailover() {
		return defaultItlDynStoragePortFailover;
	}

	public int getDefaultSeqItlHiMark() {
		return defaultSeqItlHiMark;
	}

	public int getDefaultSeqItlMaxRetry() {
		return defaultSeqItlMaxRetry;
	}

	public int getDefaultSeqItlMinIoTimeout() {
		return defaultSeqItlMinIoTimeout;
	}

	public boolean isDefaultSeqItlDynPathAffinity() {
		return defaultSeqItlDynPathAffinity;
	}

	public boolean isDefaultSeqItlDynGatewayPortLoadBalancing() {
		return defaultSeqItlDynGatewayPortLoadBalancing;
	}

	public boolean isDefaultSeqItlDynStoragePortLoadBalancing() {
		return defaultSeqItlDynStoragePortLoadBalancing;
	}

	public boolean isDefaultSeqItlDynGatewayPortFailover() {
		return defaultSeqItlDynGatewayPortFailover;
	}

	public boolean isDefaultSeqItlDynStoragePortFailover() {
		return defaultSeqItlDynStoragePortFailover;
	}

	/** A setting by its MIB name: Boolean for the switches, Integer for the others */
	public Object getProperty(String propName) throws MoException {
		// Tests the name against each MIB column in turn with equals, so a match is case-sensitive
		// and a null name throws NullPointerException before any test can match. The first match
		// returns a new wrapper around the field's value at the time of the call, so later changes
		// to the field do not reach a result already returned.
		if (propName.equals("tsSrpGlobalEnable"))
			return Boolean.valueOf(srpEnabled);
		if (propName.equals("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy"))
			return new Integer(defaultTgtPortMaskPolicy);
		if (propName.equals("tsSrpGlobalDefaultGatewayPortMaskPolicy"))
			return new Integer(defaultGatewayPortMaskPolicy);
		if (propName.equals("tsSrpGlobalDefaultLunPolicy"))
			return new Integer(defaultLunPolicy);
		if (propName.equals("tsSrpGlobalDefaultItlHiMark"))
			return new Integer(defaultItlHiMark);
		if (propName.equals("tsSrpGlobalDefaultItlMaxRetry"))
			return new Integer(defaultItlMaxRetry);
		if (propName.equals("tsSrpGlobalDefaultItlMinIoTimeout"))
			return new Integer(defaultItlMinIoTimeout);
		if (propName.equals("tsSrpGlobalDefaultItlDynamicPathAffinity"))
			return Boolean.valueOf(defaultItlDynPathAffinity);
		if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing"))
			return Boolean.valueOf(defaultItlDynGatewayPortLoadBalancing);
		if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing"))
			return Boolean.valueOf(defaultItlDynStoragePortLoadBalancing);
		if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortFailover"))
			return Boolean.valueOf(defaultItlDynGatewayPortFailover);
		if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortFailover"))
			return Boolean.valueOf(defaultItlDynStoragePortFailover);
		if (propName.equals("tsSrpGlobalDefaultSeqItlHiMark"))
			return new Integer(defaultSeqItlHiMark);
		if (propName.equals("tsSrpGlobalDefaultSeqItlMaxRetry"))
			return new Integer(defaultSeqItlMaxRetry);
		if (propName.equals("tsSrpGlobalDefaultSeqItlMinIoTimeout"))
			return new Integer(defaultSeqItlMinIoTimeout);
		if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicPathAffinity"))
			return Boolean.valueOf(defaultSeqItlDynPathAffinity);
		if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing"))
			return Boolean.valueOf(defaultSeqItlDynGatewayPortLoadBalancing);
		if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing"))
			return Boolean.valueOf(defaultSeqItlDynStoragePortLoadBalancing);
		if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover"))
			return Boolean.valueOf(defaultSeqItlDynGatewayPortFailover);
		if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover"))
			return Boolean.valueOf(defaultSeqItlDynStoragePortFailover);
		// Reached for any name not matched above, including a valid column name in different case;
		// the message carries the name as given.
		throw new MoException("Invalid SRP property to get: " + propName);
	}
}
