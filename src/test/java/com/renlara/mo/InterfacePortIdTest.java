/*
 * Tests InterfacePortId's mapping between an ifIndex and a card and port pair, its equality, and
 * its ordering.
 */
package com.renlara.mo;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class InterfacePortIdTest {

	@Test
	public void ifIndexIsCardTimes64PlusPort() {
		// 133 = 2 * 64 + 5, so card 2 and port 5, and card 1, port 1 gives 1 * 64 + 1 = 65.
		InterfacePortId port = new InterfacePortId(133);
		assertEquals(2, port.getCardNum());
		assertEquals(5, port.getPortNum());
		assertEquals(65, new InterfacePortId(1, 1).getIfIndex());
		assertEquals(new InterfacePortId(2, 5), port);
		assertEquals(new InterfacePortId(2, 5).hashCode(), port.hashCode());
		// Swapping card and port gives a different id.
		assertFalse(port.equals(new InterfacePortId(5, 2)));
	}

	@Test
	public void orderedByCardThenPort() {
		InterfacePortId[] ports = { new InterfacePortId(3, 1), new InterfacePortId(1, 63), new InterfacePortId(2, 1),
			new InterfacePortId(1, 2) };
		// Card decides first, so 1/63 sorts before 2/1.
		Arrays.sort(ports);
		assertArrayEquals(new InterfacePortId[] { new InterfacePortId(1, 2), new InterfacePortId(1, 63),
			new InterfacePortId(2, 1), new InterfacePortId(3, 1) }, ports);
		// 130 = 2 * 64 + 2, so the id built from the ifIndex compares equal to card 2, port 2.
		assertEquals(0, new InterfacePortId(130).compareTo(new InterfacePortId(2, 2)));
	}
}
