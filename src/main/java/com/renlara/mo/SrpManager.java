package com.renlara.mo;

import java.util.Collection;
import java.util.Map;

/**
 * The SRP configuration of a gateway chassis: its FC gateways, initiators, targets, logical units,
 * initiator-target-LUN mappings (ITLs) and initiator-target pairs, and the global policy defaults.
 * The objects are cached; refresh reads them again and tells the SrpChangeListeners what changed.
 * <P>
 * Policies are POLICY_RESTRICTED or POLICY_UNRESTRICTED.
 */
public interface SrpManager {

	/** A port mask or LUN policy: no access unless granted */
	int POLICY_RESTRICTED = 2;
	/** A port mask or LUN policy: access allowed */
	int POLICY_UNRESTRICTED = 3;

	Object getLockObj();

	/**
	 * Reads every table again and tells the listeners what changed.
	 */
	void refresh() throws MoException;

	/** Reads again only the tables the device changed since they were last read. */
	void refreshAsNecessary() throws MoException;

	/** SrpFcGateway, one per card with FC ports */
	Collection getGateways();

	Collection getInitiators();

	Collection getTargets();

	/**
	 * Keyed by WWPN; AddressId equality is by bytes, so a WWPN parsed from text matches.
	 */
	SrpTarget getTarget(AddressId wwpn);

	/** InterfacePortId of every FC port */
	Collection getAllFcPorts();

	/**
	 * Matched by card and port through InterfacePortId.equals.
	 */
	boolean isFcPortPresent(InterfacePortId portId);

	Collection getAllLuns();

	/** The LUNs reached through a target */
	SrpLun[] getLuns(SrpTarget target);

	/**
	 * A LUN is named here by target WWPN plus FC LUN id, the pair an SrpItl gives through
	 * getTarget() and getFcLunId().
	 */
	SrpLun getLun(AddressId targetWwpn, AddressId fcLunId);

	SrpItl[] getItls();

	/**
	 * getItls(...) overloads give the ITLs of one initiator, target, LUN or gateway out of
	 * getItls().
	 */
	SrpItl[] getItls(SrpInitiator initiator);

	SrpItl[] getItls(SrpTarget target);

	SrpItl[] getItls(SrpLun lun);

	SrpItl[] getItls(SrpFcGateway gateway);

	SrpInitiatorTarget[] getIts();

	SrpInitiatorTarget[] getIts(SrpInitiator initiator);

	boolean isSrpEnabled();

	/**
	 * Each policy getter returns POLICY_RESTRICTED or POLICY_UNRESTRICTED.
	 */
	int getDefaultTgtPortMaskPolicy();

	int getDefaultGatewayPortMaskPolicy();

	int getDefaultLunPolicy();

	boolean isItlDynPathAffinityEnabled();

	boolean isItlGatewayPortLoadBalancingEnabled();

	boolean isItlStoragePortLoadBalancingEnabled();

	boolean isItlGatewayPortFailoverEnabled();

	boolean isItlStoragePortFailoverEnabled();

	int getItlHighMark();

	int getItlMaxRetries();

	int getItlMinIoTimeout();

	boolean isSeqItlDynPathAffinityEnabled();

	boolean isSeqItlGatewayPortLoadBalancingEnabled();

	boolean isSeqItlStoragePortLoadBalancingEnabled();

	boolean isSeqItlGatewayPortFailoverEnabled();

	boolean isSeqItlStoragePortFailoverEnabled();

	int getSeqItlHighMark();

	int getSeqItlMaxRetries();

	int getSeqItlMinIoTimeout();

	/**
	 * Takes POLICY_RESTRICTED or POLICY_UNRESTRICTED.
	 */
	void setDefaultTgtPortMaskPolicy(int portMaskPolicy);

	void setDefaultGatewayPortMaskPolicy(int portMaskPolicy);

	void setDefaultLunPolicy(int policy);

	void setItlHighMark(int value);

	void setItlMaxRetries(int value);

	void setItlMinIoTimeout(int value);

	void setItlDynPathAffinityEnabled(boolean enabled);

	void setItlGatewayPortLoadBalancingEnabled(boolean enabled);

	void setItlStoragePortLoadBalancingEnabled(boolean enabled);

	void setItlGatewayPortFailoverEnabled(boolean enabled);

	void setItlStoragePortFailoverEnabled(boolean enabled);

	/** A global setting by its MIB name (tsSrpGlobal...): Boolean, or Integer (policies as above) */
	Object getProperty(String propName) throws MoException;

	/**
	 * Maps each name to its value, as getProperty gives it.
	 */
	Map getProperties(String[] propNames) throws MoException;

	/**
	 * One global setting, named and valued as for getProperty.
	 */
	void setProperty(String propName, Object value) throws MoException;

	/** Writes global settings, keyed and valued as for getProperty. */
	void setProperties(Map props) throws MoException;

	/** The WWNN the chassis allocates to a host port (GUID and extension) */
	AddressId getRecommendedWwnn(AddressId hostGuid, AddressId hostExtension) throws MoException;

	/** The WWPNs the chassis allocates to a host port on each of the given FC ports */
	PortWwpnBinding[] getRecommendedWwpns(AddressId hostGuid, AddressId hostExtension, int[] ifIndices)
		throws MoException;

	/** Adds an initiator with its WWNN and no WWPN bindings. */
	void addInitiator(AddressId guid, AddressId ext, String descr, AddressId wwnn) throws MoException;

	/** Adds an initiator whose WWNN and WWPN bindings the chassis chooses. */
	void addInitiator(AddressId guid, AddressId ext, String descr) throws MoException;

	void addTarget(AddressId wwpn, String serviceName, String descr) throws MoException;

	void removeInitiator(SrpInitiator initiator) throws MoException;

	/** Gives an initiator a new GUID and extension, keeping its description, WWNN and bindings. */
	void changeInitiatorId(AddressId oldGuid, AddressId oldExt, AddressId newGuid, AddressId newExt)
		throws MoException;

	void removeTarget(SrpTarget target) throws MoException;

	void removeLun(SrpLun lun) throws MoException;

	/**
	 * Restricts the ITLs of toRestrict, grants access to those of toAdd and gives those of
	 * toRestoreToDefault the default LUN policy (Collections of SrpItl, or null).
	 */
	void modifyItlAccess(Collection toRestrict, Collection toAdd, Collection toRestoreToDefault)
		throws MoException;

	/** Disconnects the ITLs of a gateway. */
	void disconnectConnection(SrpFcGateway gateway) throws MoException;

	/**
	 * Listeners are told after a refresh and after each operation that changes objects.
	 */
	void addSrpChangeListener(SrpChangeListener listener);

	void removeSrpChangeListner(SrpChangeListener listener);
}
