/*
 * Prints a TimeTicks value as elapsed time, with 8640000 hundredths in a day, so 8646100 shows as
 * "1 day, 00:01:01.00".
 */
package com.galtetix.lib.snmp;

/** TimeTicks, in hundredths of a second */
public class SnmpTimeticks extends SnmpUnsignedInt {

	public SnmpTimeticks(long value) {
		super(value);
	}

	public int getType() {
		return 67;
	}

	public String toString() {
		long t = _value;
		long days = t / 8640000;
		t %= 8640000;
		String s = (days > 0 ? days + (days == 1 ? " day, " : " days, ") : "")
			+ two(t / 360000) + ":" + two(t / 6000 % 60) + ":" + two(t / 100 % 60) + "." + two(t % 100);
		return s;
	}

	/**
	 * Pads to two digits, so 7 becomes "07".
	 */
	static String two(long n) {
		return n < 10 ? "0" + n : Long.toString(n);
	}
}
