/*
 * Tests that ChassisManagerImpl reads the five cards of a chassis started from the IGR data, and
 * that refreshCards reports one changed card to a listener. The chassis and session are created
 * inside the test and closed in finally, so a failing assertion still shuts both down.
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.renlara.mo.CardsEventListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The card table over SNMP, against the chassis stand-in on the IGR data (slots 1, 2, 3, 14, 15).
 */
public class ChassisManagerImplTest {

	@Test
	public void readsTheCardsAndReportsAChangedCard() throws Exception {
		ChassisStandIn chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		SnmpSession session = StandIns.connect(new SnmpSession(), chassis, 1);
		try {
			ChassisManagerImpl manager = new ChassisManagerImpl(session);
			assertEquals(5, manager.getAllCards().size());
			assertEquals(15, manager.getCard(15).getSlotId());
			// Slot 4 holds no card, so getCard returns null.
			assertNull(manager.getCard(4));

			final List changed = new ArrayList();
			// The listener fails on any add or remove, so the refresh may report the admin status
			// change only as a change.
			manager.addCardEventListener(new CardsEventListener() {
				public void cardsAdded(Collection cards) {
					fail();
				}

				public void cardsRemoved(Collection cards) {
					fail();
				}

				public void cardsChanged(Collection cards) {
					changed.addAll(cards);
				}
			});
			// The set goes through the manager's own session and changes slot 3's admin status on
			// the chassis.
			session.set(new SnmpOID(MibNode.parseName("tsDevCardAdminStatus.3")), new SnmpInt(2));
			manager.refreshCards();
			assertEquals(1, changed.size());
			// assertSame requires the event to carry the manager's own card object for slot 3.
			assertSame(manager.getCard(3), changed.get(0));
		} finally {
			session.close();
			chassis.close();
		}
	}
}
