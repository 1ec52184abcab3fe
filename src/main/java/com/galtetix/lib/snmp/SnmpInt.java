/*
 * Wraps a signed 32-bit INTEGER (tag 2); equals and hashCode compare the value only, so two
 * instances holding the same number are equal.
 */
package com.galtetix.lib.snmp;

/** INTEGER */
public class SnmpInt extends SnmpVar {

	int _value;

	public SnmpInt(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	public int getType() {
		return 2;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		out.writeInteger(2, _value);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpInt && ((SnmpInt) o)._value == _value;
	}

	public int hashCode() {
		return _value;
	}

	public String toString() {
		return Integer.toString(_value);
	}
}
