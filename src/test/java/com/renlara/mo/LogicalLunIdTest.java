/*
 * Tests LogicalLunId's colon-hex text and its ordering, equality and hash code by byte value.
 */
package com.renlara.mo;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class LogicalLunIdTest {

	@Test
	public void textIsColonHex() {
		assertEquals("60:06:01:ff", new LogicalLunId(new byte[] { 0x60, 6, 1, (byte) 0xff }).toString());
	}

	@Test
	public void orderedByUnsignedOctetsThenLength() {
		LogicalLunId low = new LogicalLunId(new byte[] { 0x60, 0x7f });
		// 0x80 is negative as a signed byte, so high sorts above low only if bytes are compared
		// unsigned.
		LogicalLunId high = new LogicalLunId(new byte[] { 0x60, (byte) 0x80 });
		LogicalLunId longer = new LogicalLunId(new byte[] { 0x60, 0x7f, 0 });
		LogicalLunId[] ids = { high, longer, low };
		Arrays.sort(ids);
		// low is a prefix of longer and sorts first, and longer still sorts below high because
		// 0x7f < 0x80 decides before length does.
		assertArrayEquals(new LogicalLunId[] { low, longer, high }, ids);
		assertEquals(0, low.compareTo(new LogicalLunId(new byte[] { 0x60, 0x7f })));
		assertEquals(low, new LogicalLunId(new byte[] { 0x60, 0x7f }));
		assertEquals(low.hashCode(), new LogicalLunId(new byte[] { 0x60, 0x7f }).hashCode());
		// A trailing zero byte makes the ids unequal.
		assertFalse(low.equals(longer));
	}
}
