package com.renlara.mo;

import java.util.Arrays;

/**
 * The state of an SRP object as the chassis reports it (tsSrp...State or ...PhysicalAccess):
 * octet 0 is 1 when the object is active, octet 1 the slot of the gateway card that carries it.
 * Missing octets read as 0: inactive, no gateway.
 */
public class SrpMoStatus {

	private byte[] value;

	/** The state of an object the chassis has not reported: inactive, no gateway */
	public SrpMoStatus() {
		this(new byte[0]);
	}

	public SrpMoStatus(byte[] value) {
		// Null becomes empty, so the getters never meet null.
		this.value = value != null ? value : new byte[0];
	}

	public static boolean determineActive(byte[] value) {
		// Octet 0 must be exactly 1; 2, an empty array or null all read as inactive. Static so raw
		// table bytes can be checked without an object.
		return value != null && value.length > 0 && value[0] == 1;
	}

	public boolean isActive() {
		return determineActive(value);
	}

	/** The slot of the gateway card, 0 when none */
	public int getGateway() {
		// & 0xff keeps slots 128 to 255 positive: 0x81 gives 129.
		return value.length > 1 ? value[1] & 0xff : 0;
	}

	public boolean equals(Object o) {
		// Compares every octet, so a status with extra octets differs even when its active state
		// and slot match.
		return o instanceof SrpMoStatus && Arrays.equals(value, ((SrpMoStatus) o).value);
	}

	public int hashCode() {
		return Arrays.hashCode(value);
	}

	public String toString() {
		// {1, 3} gives "active, slot 3"; {0} gives "inactive".
		return (isActive() ? "active" : "inactive") + (getGateway() != 0 ? ", slot " + getGateway() : "");
	}
}
