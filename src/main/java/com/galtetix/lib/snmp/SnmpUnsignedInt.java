/*
 * Holds an unsigned 32-bit value in a long and keeps only the low 32 bits, so -1 becomes
 * 4294967295.
 */
package com.galtetix.lib.snmp;

/** Unsigned32 (also Gauge32), the base of the other unsigned 32-bit types */
public class SnmpUnsignedInt extends SnmpVar {

	long _value;

	public SnmpUnsignedInt(long value) {
		_value = value & 0xffffffffL;
	}

	public long getValue() {
		return _value;
	}

	public int getType() {
		return 66;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		// Using getType() lets subclasses such as SnmpTimeticks encode with their own tag.
		out.writeInteger(getType(), _value);
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((SnmpUnsignedInt) o)._value == _value;
	}

	public int hashCode() {
		return (int) _value;
	}

	public String toString() {
		return Long.toString(_value);
	}
}
