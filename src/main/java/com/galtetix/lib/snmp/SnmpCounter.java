package com.galtetix.lib.snmp;

/** Counter32 */
public class SnmpCounter extends SnmpUnsignedInt {

	public SnmpCounter(long value) {
		super(value);
	}

	public int getType() {
		return 65;
	}

	/** The increase since prev, allowing for one wrap of the counter. */
	public long getDelta(SnmpCounter prev) {
		// Modulo 2^32: prev 4294967290 and now 5 give 11.
		return (_value - prev._value) & 0xffffffffL;
	}
}
