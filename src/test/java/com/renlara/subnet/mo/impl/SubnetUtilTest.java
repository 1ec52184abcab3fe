/*
 * Tests SubnetUtil.getAdded and getRemoved, which compare an old list with a latest one.
 */
package com.renlara.subnet.mo.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SubnetUtilTest {

	@Test
	public void addedAndRemovedAreTheDifferencesInTheirOrder() {
		List old = Arrays.asList(new Object[] { "a", "b", "c", "d" });
		List latest = Arrays.asList(new Object[] { "e", "c", "a", "f" });
		// e and f are in latest but not in old and come back in latest's order, while b and d come
		// back in old's order.
		assertEquals(Arrays.asList(new Object[] { "e", "f" }), SubnetUtil.getAdded(old, latest));
		assertEquals(Arrays.asList(new Object[] { "b", "d" }), SubnetUtil.getRemoved(old, latest));
	}

	@Test
	public void fromOrToNothing() {
		List some = Arrays.asList(new Object[] { "a", "b" });
		assertEquals(some, SubnetUtil.getAdded(new ArrayList(), some));
		// From an empty old list nothing is removed, to an empty latest list everything is
		// removed, and equal lists add nothing.
		assertTrue(SubnetUtil.getRemoved(new ArrayList(), some).isEmpty());
		assertEquals(some, SubnetUtil.getRemoved(some, new ArrayList()));
		assertTrue(SubnetUtil.getAdded(some, some).isEmpty());
	}
}
