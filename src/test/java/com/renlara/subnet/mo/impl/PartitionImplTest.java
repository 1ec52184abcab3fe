/*
 * Tests how PartitionImpl splits a member vector into members. partition builds one from colon-hex
 * octets, an element count, an element size and a last-change value, under a fixed prefix and
 * pkey. members prints each member as guid/port/type joined by spaces, so any decoding or ordering
 * error shows up as a single string mismatch.
 */
package com.renlara.subnet.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.AddressId;
import com.renlara.subnet.mo.Partition;

import java.util.Iterator;

import org.junit.Test;

/**
 * Member vectors: elements of a node GUID (8 octets), a port (1) and a member type (1).
 */
public class PartitionImplTest {

	static final AddressId PREFIX = new AddressId("fe:80:00:00:00:00:00:00");
	static final AddressId PKEY = new AddressId("80:01");

	static PartitionImpl partition(String vector, int size, int elemSize, long lastChange) {
		return new PartitionImpl(PREFIX, PKEY, 1, new AddressId(vector).getValue(), size, elemSize, lastChange);
	}

	static String members(Partition p) {
		StringBuffer sb = new StringBuffer();
		Iterator i = p.getMembers().iterator();
		while (i.hasNext()) {
			Partition.Member m = (Partition.Member) i.next();
			sb.append(m.getGuid()).append('/').append(m.getPort()).append('/').append(m.getType()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void decodesGuidPortAndType() {
		// Each 10-octet element holds the GUID in octets 0 to 7, the port in octet 8 and the type
		// in octet 9. A port of ff prints as 255, so the port is read unsigned.
		PartitionImpl p = partition("00:05:ad:00:00:b1:00:00:01:01:00:05:ad:00:00:b3:00:00:ff:02", 2, 10, 5);
		assertEquals("00:05:ad:00:00:b1:00:00/1/1 00:05:ad:00:00:b3:00:00/255/2", members(p));
	}

	@Test
	public void theSizeCountsElementsAndOnlyWholeElementsAreRead() {
		String two = "00:05:ad:00:00:b1:00:00:01:01:00:05:ad:00:00:b2:00:00:01:01";
		// A size of 1 over two elements reads only the first. A size of 3 with a 3-octet tail
		// still gives 2, because the third element is incomplete. A size of 0 gives none.
		assertEquals("00:05:ad:00:00:b1:00:00/1/1", members(partition(two, 1, 10, 5)));
		assertEquals(2, partition(two + ":00:05:ad", 3, 10, 5).getMembers().size());
		assertEquals(0, partition(two, 0, 10, 5).getMembers().size());
	}

	@Test
	public void longerElementsKeepTheirFirstTenOctets() {
		// With an element size of 12, octets 10 and 11 (aa:bb, cc:dd) are skipped and the next
		// element starts 12 octets on.
		PartitionImpl p = partition("00:05:ad:00:00:b1:00:00:02:01:aa:bb:00:05:ad:00:00:b2:00:00:03:02:cc:dd", 2, 12, 5);
		assertEquals("00:05:ad:00:00:b1:00:00/2/1 00:05:ad:00:00:b2:00:00/3/2", members(p));
	}

	@Test
	public void elementsTooShortForAMemberGiveNone() {
		// A 9-octet element has no type octet, so it yields no member.
		assertEquals(0, partition("00:05:ad:00:00:b1:00:00:01", 1, 9, 5).getMembers().size());
	}

	@Test
	public void slicesAddUpAndAnUpdateReplacesTheMembers() {
		PartitionImpl p = partition("00:05:ad:00:00:b1:00:00:01:01", 1, 10, 5);
		// addMembersToPartition appends the other slice's members rather than replacing them.
		p.addMembersToPartition(partition("00:05:ad:00:00:b2:00:00:01:01", 1, 10, 5));
		assertEquals(2, p.getMembers().size());

		// the same reading again: no change, and no members piled up
		assertFalse(p.updateValues(partition("00:05:ad:00:00:b1:00:00:01:01", 1, 10, 5)));
		assertEquals("00:05:ad:00:00:b1:00:00/1/1", members(p));

		// A new last change of 6 with a different member returns true, and the members are
		// replaced.
		assertTrue(p.updateValues(partition("00:05:ad:00:00:b3:00:00:01:02", 1, 10, 6)));
		assertEquals("00:05:ad:00:00:b3:00:00/1/2", members(p));

		// After the last change is forced to -1, the same reading counts as a change, so
		// updateValues compares the last change as well as the members.
		p.setLastChange(-1);
		assertTrue(p.updateValues(partition("00:05:ad:00:00:b3:00:00:01:02", 1, 10, 6)));
	}
}
