package com.renlara.mo;

/**
 * An FC storage port the gateways reach, named by its WWPN.
 */
public interface SrpTarget {

	/**
	 * Returns the WWPN that names this storage port, as an AddressId.
	 */
	AddressId getWwpn();

	String getDescription();

	boolean isActive();
}
