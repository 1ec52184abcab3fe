package com.renlara.mo.xml;

import com.renlara.mo.impl.AbstractSrpManagerImpl;
import com.renlara.mo.impl.SrpGlobalPolicies;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The global SRP settings read from the group tsSrpGlobal, and the set blocks that write them.
 * As on the SNMP side, TruthValues (1 true, 2 false) become booleans and policies (1 restricted,
 * 2 unrestricted) SrpManager.POLICY_RESTRICTED or POLICY_UNRESTRICTED.
 */
public class XmlGlobalPolicies extends SrpGlobalPolicies {

	static final String GROUP = "tsSrpGlobal";

	/** Takes a value of the group as the chassis gives it; other names are left out. */
	void setValue(String name, int value) {
		// Every value other than 1 reads as false, including 2 and any unknown value.
		boolean truth = value == 1;
		// Decoded for every name, but only the Policy names use the result.
		int policy = AbstractSrpManagerImpl.decodePolicy(value);
		// A name not listed here changes nothing.
		if (name.equals("tsSrpGlobalEnable"))
			srpEnabled = truth;
		else if (name.equals("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy"))
			defaultTgtPortMaskPolicy = policy;
		else if (name.equals("tsSrpGlobalDefaultGatewayPortMaskPolicy"))
			defaultGatewayPortMaskPolicy = policy;
		else if (name.equals("tsSrpGlobalDefaultLunPolicy"))
			defaultLunPolicy = policy;
		else if (name.equals("tsSrpGlobalDefaultItlHiMark"))
			defaultItlHiMark = value;
		else if (name.equals("tsSrpGlobalDefaultItlMaxRetry"))
			defaultItlMaxRetry = value;
		else if (name.equals("tsSrpGlobalDefaultItlMinIoTimeout"))
			defaultItlMinIoTimeout = value;
		else if (name.equals("tsSrpGlobalDefaultItlDynamicPathAffinity"))
			defaultItlDynPathAffinity = truth;
		else if (name.equals("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing"))
			defaultItlDynGatewayPortLoadBalancing = truth;
		else if (name.equals("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing"))
			defaultItlDynStoragePortLoadBalancing = truth;
		else if (name.equals("tsSrpGlobalDefaultItlDynamicGatewayPortFailover"))
			defaultItlDynGatewayPortFailover = truth;
		else if (name.equals("tsSrpGlobalDefaultItlDynamicStoragePortFailover"))
			defaultItlDynStoragePortFailover = truth;
		else if (name.equals("tsSrpGlobalDefaultSeqItlHiMark"))
			defaultSeqItlHiMark = value;
		else if (name.equals("tsSrpGlobalDefaultSeqItlMaxRetry"))
			defaultSeqItlMaxRetry = value;
		else if (name.equals("tsSrpGlobalDefaultSeqItlMinIoTimeout"))
			defaultSeqItlMinIoTimeout = value;
		else if (name.equals("tsSrpGlobalDefaultSeqItlDynamicPathAffinity"))
			defaultSeqItlDynPathAffinity = truth;
		else if (name.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing"))
			defaultSeqItlDynGatewayPortLoadBalancing = truth;
		else if (name.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing"))
			defaultSeqItlDynStoragePortLoadBalancing = truth;
		else if (name.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover"))
			defaultSeqItlDynGatewayPortFailover = truth;
		else if (name.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover"))
			defaultSeqItlDynStoragePortFailover = truth;
	}

	/**
	 * The set blocks that write the settings of props, keyed and valued as SrpManager.getProperty
	 * gives them (Boolean, or Integer: a policy as POLICY_RESTRICTED or POLICY_UNRESTRICTED); keys
	 * outside tsSrpGlobal are left out.
	 */
	public static List createSetBlocks(Map props) {
		List blks = new ArrayList();
		TsSetBlock blk = null;
		for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry) iter.next();
			String name = (String) e.getKey();
			// Keys outside tsSrpGlobal are skipped, so one map can hold other groups' settings.
			if (!name.startsWith(GROUP))
				continue;
			Object value = e.getValue();
			// Every key ending in Policy must hold an Integer, or the cast throws
			// ClassCastException.
			if (name.endsWith("Policy"))
				value = new Integer(AbstractSrpManagerImpl.encodePolicyVal(((Integer) value).intValue()));
			// A block is filled until moreValuesAllowed() turns false, then a new one is started.
			// Fields are added in the map's iteration order. An empty map, or one with no
			// tsSrpGlobal keys, gives an empty list.
			if (blk == null || !blk.moreValuesAllowed()) {
				blk = new TsSetBlock(GROUP);
				blks.add(blk);
			}
			blk.addFieldValue(name, value);
		}
		return blks;
	}
}
