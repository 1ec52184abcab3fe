package com.renlara.mo;

import java.util.Objects;

/**
 * The WWPN an initiator uses on one gateway port, with the FC address the fabric gave it (null when
 * not known, as for a recommended WWPN). Two bindings are equal when port, WWPN and FC address are.
 */
public class PortWwpnBinding {

	private InterfacePortId portId;
	private AddressId wwpn;
	private AddressId fcAddress;

	public PortWwpnBinding(InterfacePortId portId, AddressId wwpn) {
		// No FC address, as for a recommended WWPN.
		this(portId, wwpn, null);
	}

	public PortWwpnBinding(InterfacePortId portId, AddressId wwpn, AddressId fcAddress) {
		this.portId = portId;
		this.wwpn = wwpn;
		this.fcAddress = fcAddress;
	}

	public InterfacePortId getPortId() {
		return portId;
	}

	public AddressId getWwpn() {
		return wwpn;
	}

	public boolean equals(Object o) {
		if (!(o instanceof PortWwpnBinding))
			return false;
		PortWwpnBinding other = (PortWwpnBinding) o;
		// Objects.equals lets any of the three fields be null.
		return Objects.equals(portId, other.portId) && Objects.equals(wwpn, other.wwpn)
			&& Objects.equals(fcAddress, other.fcAddress);
	}

	public int hashCode() {
		// fcAddress is left out of the hash. Bindings that differ only in it share a hash but stay
		// unequal, which agrees with equals.
		return (portId == null ? 0 : portId.hashCode()) * 31 + (wwpn == null ? 0 : wwpn.hashCode());
	}
}
