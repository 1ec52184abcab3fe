package com.galtetix.lib.snmp;

/** Counter64; the value is held as an unsigned long */
public class SnmpCounter64 extends SnmpVar {

	long _value;

	public SnmpCounter64(long value) {
		_value = value;
	}

	public long getValue() {
		return _value;
	}

	/** The increase since prev, allowing for one wrap of the counter. */
	public long getDelta(SnmpCounter64 prev) {
		// Long subtraction wraps modulo 2^64, so prev 2^64-1 and now 4 give 5.
		return _value - prev._value;
	}

	public int getType() {
		return 70;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		out.writeInteger(70, _value);
	}

	public String toString() {
		// Unsigned, so values of 2^63 and above don't print negative.
		return Long.toUnsignedString(_value);
	}
}
