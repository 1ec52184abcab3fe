package com.galtetix.dm;

import static org.junit.Assert.*;

import org.junit.Test;

public class LastOpenedTest {

	@Test
	public void newestFirstAtMost21() {
		LastOpened lo = new LastOpened();
		// 25 records against a limit of 21: dev0 to dev3 drop out, leaving dev24 first and dev4
		// last.
		for (int i = 0; i < 25; i++)
			lo.record("dev" + i, "r", "w");
		DeviceConnectData[] d = lo.getLastOpenedDevices();
		assertEquals(21, d.length);
		assertEquals("dev24", d[0].getDeviceName());
		assertEquals("dev4", d[20].getDeviceName());
		// opening a listed device again moves it to the front, with its new communities
		lo.record("dev10", "r2", "w2");
		d = lo.getLastOpenedDevices();
		// Recording a listed name again replaces its entry instead of adding one, so the length
		// stays 21.
		assertEquals(21, d.length);
		assertEquals("dev10", d[0].getDeviceName());
		assertEquals("r2", d[0].getReadCommunity());
		assertEquals("dev24", d[1].getDeviceName());
	}
}
