package com.renlara.mo;

import java.util.Map;

/**
 * An initiator-target-LUN mapping: how an initiator reaches a LUN through a target, the LUN
 * number it sees (SRP LUN id) for the FC LUN id, and whether it may (LUN policy).
 */
public interface SrpItl {

	SrpInitiator getInitiator();

	SrpTarget getTarget();

	/**
	 * The LUN number the initiator sees; getFcLunId() is the id on the FC side.
	 */
	AddressId getSrpLunId();

	AddressId getFcLunId();

	/**
	 * The LUN reached through getTarget() with getFcLunId().
	 */
	SrpLun getLun();

	String getDescription();

	InterfacePortId[] getGatewayPortMask();

	InterfacePortId[] getPhysicalAccess();

	/** SrpManager.POLICY_RESTRICTED or POLICY_UNRESTRICTED */
	int getLunPolicy();

	SrpMoStatus getStatus();

	boolean isActive();

	/** The gateway card that carries the connection */
	SrpFcGateway getGateway();

	/** A value by its MIB column name (tsSrpItl...) */
	Object getProperty(String propName) throws MoException;

	/** Writes the read-write columns, keyed by MIB column name. */
	void setProperties(Map props) throws MoException;
}
