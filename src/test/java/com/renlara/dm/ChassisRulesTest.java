/*
 * Checks three start-up rules without a device: DmId.getChassis maps the last arc of a sysObjectID
 * plus a version found in a text to a chassis class and throws SnmpException for anything else,
 * IfIndexEncoder and SingleSlotIfIndexEncoder convert between port names and interface indexes,
 * and a chassis maps a card type in a slot to a Card subclass.
 */
package com.renlara.dm;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardUnsupported;
import com.renlara.dm.elements.Card_2;
import com.renlara.dm.elements.CcCardUnsupported;
import com.renlara.dm.elements.IbCardUnsupported;

import org.junit.Test;

/**
 * The rules the start rests on: which chassis DmId picks, the ifIndex encodings and the card
 * classes chosen by type.
 */
public class ChassisRulesTest {

	/**
	 * Builds the sysObjectID that getChassis reads; only the final arc, the product, varies
	 * between the cases.
	 */
	static SnmpOID oid(int product) {
		return new SnmpOID(new int[] { 1, 3, 6, 1, 4, 1, 6203, product });
	}

	@Test
	public void dmIdPicksTheChassisBySysObjectIdAndVersion() throws Exception {
		assertTrue(DmId.getChassis(oid(3), "RenlaraOS 2.1.0") instanceof ChassisIGR);
		// The version may sit among other words, as in "x 2.5.0 y".
		assertTrue(DmId.getChassis(oid(5), "x 2.5.0 y") instanceof ChassisTs120);
		try {
			DmId.getChassis(oid(99), "RenlaraOS 2.1.0");
			fail("unknown product accepted");
		} catch (SnmpException ex) {
			assertTrue(ex.getMessage().startsWith("Unsupported device"));
		}
		try {
			DmId.getChassis(oid(3), "RenlaraOS 3.0.0");
			fail("unknown version accepted");
		} catch (SnmpException ex) {
			assertTrue(ex.getMessage().startsWith("Unsupported chassis software version"));
		}
	}

	@Test
	public void ifIndexEncodings() {
		IfIndexEncoder e = new IfIndexEncoder();
		// The asserted values fit card times 64 plus port: 1*64+1 = 65, 2*64+2 = 130, and 834 =
		// 13*64+2 decodes back to "13.2".
		assertEquals(65, e.nameToIfIndex(1, 1, 1));
		assertEquals(130, e.nameToIfIndex("2.2"));
		assertEquals("13.2", e.ifIndexToName(834));
		assertEquals(13, e.ifIndex2Card(834));
		assertEquals(2, e.ifIndex2Port(834));
		SingleSlotIfIndexEncoder s = new SingleSlotIfIndexEncoder();
		// With one slot the index is the port alone, so port 24 encodes as 24 and "7" as 7.
		assertEquals(24, s.nameToIfIndex(1, 24, 1));
		assertEquals("24", s.ifIndexToName(24));
		assertEquals(7, s.nameToIfIndex("7"));
	}

	@Test
	public void cardClassByTypeFallsBackBySlot() {
		ChassisIGR igr = new ChassisIGR();
		assertEquals(Card_2.class, igr.getChildSubclass(Card.class, 0, 2));
		// An unknown type falls back to a class chosen by slot: slot 13 gives CcCardUnsupported,
		// slot 14 IbCardUnsupported and slot 4 the generic CardUnsupported.
		assertEquals(CcCardUnsupported.class, igr.getChildSubclass(Card.class, 13, 99));
		assertEquals(IbCardUnsupported.class, igr.getChildSubclass(Card.class, 14, 8));
		assertEquals(CardUnsupported.class, igr.getChildSubclass(Card.class, 4, 6));
		ChassisTs120 ts120 = new ChassisTs120();
		// ChassisTs120 has no mapping for type 2 in slot 0 and answers null.
		assertNull(ts120.getChildSubclass(Card.class, 0, 2));
	}
}
