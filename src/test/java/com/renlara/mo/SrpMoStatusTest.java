/*
 * Tests how SrpMoStatus reads its bytes: a first byte of 1 means active and the second byte is the
 * gateway slot. Missing bytes, an empty array or null give inactive with gateway 0, and two
 * statuses are equal by their bytes.
 */
package com.renlara.mo;

import static org.junit.Assert.*;

import org.junit.Test;

public class SrpMoStatusTest {

	@Test
	public void octetZeroIsActiveOctetOneTheGatewaySlot() {
		SrpMoStatus active = new SrpMoStatus(new byte[] { 1, 2 });
		assertTrue(active.isActive());
		assertEquals(2, active.getGateway());
		SrpMoStatus inactive = new SrpMoStatus(new byte[] { 0, 14 });
		assertFalse(inactive.isActive());
		assertEquals(14, inactive.getGateway());
		// Only the value 1 counts as active, and 2 does not.
		assertFalse(SrpMoStatus.determineActive(new byte[] { 2, 2 }));
		// determineActive needs only the first byte.
		assertTrue(SrpMoStatus.determineActive(new byte[] { 1 }));
	}

	@Test
	public void missingOctetsAreInactiveWithoutGateway() {
		assertFalse(new SrpMoStatus().isActive());
		assertEquals(0, new SrpMoStatus().getGateway());
		// Active, but without a second byte the gateway is 0.
		assertEquals(0, new SrpMoStatus(new byte[] { 1 }).getGateway());
		assertFalse(new SrpMoStatus(null).isActive());
		assertFalse(SrpMoStatus.determineActive(null));
	}

	@Test
	public void equalByOctets() {
		assertEquals(new SrpMoStatus(new byte[] { 1, 2 }), new SrpMoStatus(new byte[] { 1, 2 }));
		assertFalse(new SrpMoStatus(new byte[] { 1, 2 }).equals(new SrpMoStatus(new byte[] { 1, 3 })));
		// The no-argument constructor equals one given an empty array.
		assertEquals(new SrpMoStatus(), new SrpMoStatus(new byte[0]));
	}
}
