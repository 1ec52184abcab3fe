package com.renlara.mo;

import java.util.Map;

/**
 * An SRP initiator: a host port on the InfiniBand side, named by its GUID and extension, that
 * reaches FC storage through the gateways with its WWNN and one WWPN per FC port.
 */
public interface SrpInitiator {

	/** The boot target and LUN of an initiator that boots from none */
	AddressId DEFAULT_BOOT_TARGET = new AddressId(new byte[8]);
	/**
	 * Shared instances. getValue() returns their own array, so changing it changes the constant
	 * everywhere. Compare with equals, which compares bytes.
	 */
	AddressId DEFAULT_BOOT_LUN = new AddressId(new byte[8]);

	AddressId getGuid();

	AddressId getExtension();

	AddressId getWwnn();

	String getDescription();

	int getCredit();

	SrpMoStatus getStatus();

	boolean isActive();

	/**
	 * One binding per FC port.
	 */
	PortWwpnBinding[] getWwpnBindings();

	AddressId getBootTarget();

	AddressId getBootLun();

	void setWwnn(AddressId wwnn);

	void setDescription(String descr) throws MoException;

	void setBootTarget(AddressId wwpn) throws MoException;

	void setBootLun(AddressId fcLun) throws MoException;

	/** Asks the chassis to find the LUNs the initiator reaches and waits for the answer. */
	void discoverLuns() throws MoException;

	/** Binds the WWPNs to their ports. */
	void updateWwpnBindings(PortWwpnBinding[] bindings) throws MoException;

	/**
	 * Writes properties keyed by MIB column name (tsSrpInitiatorDescription, ...), and
	 * "wwpnBindings" or "removeWwpnBindings" with a PortWwpnBinding[].
	 */
	void setProperties(Map props) throws MoException;

	Object getProperty(String propName) throws MoException;
}
