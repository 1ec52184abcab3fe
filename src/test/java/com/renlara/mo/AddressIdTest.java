/*
 * Tests AddressId's conversion between bytes and colon-separated hex text, and its equality by
 * value.
 */
package com.renlara.mo;

import static org.junit.Assert.*;

import org.junit.Test;

public class AddressIdTest {

	@Test
	public void textBothWays() {
		AddressId key = new AddressId(new byte[] { 0x7f, (byte) 0xff });
		// Each byte becomes two lowercase hex digits, joined by colons, so 0x7f, 0xff gives 7f:ff.
		assertEquals("7f:ff", key.toString());
		AddressId parsed = new AddressId("00:05:AD:00:0a:0B:01:ff");
		// Parsing accepts either case, and each pair becomes one byte, e.g. 0a is 10 and ff is the
		// signed byte -1.
		assertArrayEquals(new byte[] { 0, 5, (byte) 0xad, 0, 10, 11, 1, (byte) 0xff }, parsed.getValue());
		assertEquals("00:05:ad:00:0a:0b:01:ff", parsed.toString());
		assertEquals(0, new AddressId("").getValue().length);
	}

	@Test
	public void equalByValue() {
		AddressId a = new AddressId(new byte[] { 1, 2, 3 });
		AddressId b = new AddressId("01:02:03");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertFalse(a.equals(new AddressId("01:02:04")));
		// A longer value with the same prefix is not equal.
		assertFalse(a.equals(new AddressId("01:02:03:00")));
	}

	@Test(expected = NumberFormatException.class)
	public void badText() {
		// A pair that is not hex makes the constructor throw.
		new AddressId("01:zz");
	}
}
