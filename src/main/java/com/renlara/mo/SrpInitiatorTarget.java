package com.renlara.mo;

import java.util.Map;

/**
 * An initiator-target pair: an initiator that reaches a target, through which gateway ports.
 */
public interface SrpInitiatorTarget {

	SrpInitiator getInitiator();

	SrpTarget getTarget();

	String getDescription();

	/**
	 * Card/port entries; InterfacePortId compares them by card and port.
	 */
	InterfacePortId[] getGatewayPortMask();

	InterfacePortId[] getPhysicalAccess();

	SrpMoStatus getStatus();

	boolean isActive();

	SrpFcGateway getGateway();

	/** The last action asked of the pair (tsSrpItAction) and its result (tsSrpItResult) */
	int getCurrentAction();

	/**
	 * The result of the action getCurrentAction() names.
	 */
	int getCurrentResult();

	/** A value by its MIB column name (tsSrpIt...) */
	Object getProperty(String propName) throws MoException;

	/** Writes the read-write columns, keyed by MIB column name. */
	void setProperties(Map props) throws MoException;
}
