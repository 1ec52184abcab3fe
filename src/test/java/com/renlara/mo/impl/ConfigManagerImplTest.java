/*
 * Tests ConfigManagerImpl's save commands and its check whether a save is needed. Each test gets a
 * new chassis from the IGR data and a session with write community "private". action reads back
 * the tsSysGlobalAction value on the chassis, and code looks up a label's number, so the
 * assertions are written in labels. Failures are expected as a MoException with the message
 * "timeout".
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.ConfigManager;
import com.renlara.mo.MoException;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * Saving the configuration over SNMP against the chassis stand-in (IGR data: changed at 15230
 * ticks, saved at 12007).
 */
public class ConfigManagerImplTest {

	ChassisStandIn _chassis;
	SnmpSession _session;

	@Before
	public void open() throws Exception {
		_chassis = StandIns.start("stubs/devices/igr.txt", 0, InetAddress.getLoopbackAddress());
		_session = session("private");
	}

	@After
	public void close() {
		_session.close();
		_chassis.close();
	}

	/**
	 * Each call opens a separate session, and refusedSaveFails makes one with another write
	 * community and closes it itself.
	 */
	SnmpSession session(String writeCommunity) throws Exception {
		return StandIns.session(_chassis, 1, writeCommunity, 500);
	}

	int action() throws Exception {
		// Reads instance 0 of tsSysGlobalAction through the main session.
		return SnmpUtil.getIntValue("tsSysGlobalAction", new int[] { 0 }, _session);
	}

	static int code(String label) {
		return StandIns.code("tsSysGlobalAction", label);
	}

	@Test
	public void saveConfigSetsTheActionAndClearsTheChange() throws Exception {
		ConfigManager config = new ConfigManagerImpl(_session);
		assertTrue(config.isConfigSaveNecessary());

		config.saveConfig(null);
		assertEquals(code("saveConfig"), action());
		assertFalse(config.isConfigSaveNecessary());

		// a later change (the times are in hundredths of a second) needs a save again
		Thread.sleep(20);
		// Setting sysLocation counts as a configuration change, and the 20 ms sleep puts its time
		// at least two ticks after the save.
		_session.set(new SnmpOID(MibNode.parseName("sysLocation.0")), new SnmpString("Lab 2"));
		assertTrue(config.isConfigSaveNecessary());
	}

	@Test
	public void saveConfigAllSendsTheStandbyCode() throws Exception {
		new ConfigManagerImpl(_session).saveConfigAll(null);
		assertEquals(code("saveConfigAll"), action());
		assertEquals(3, SnmpUtil.getIntValue("tsSysGlobalResult", new int[] { 0 }, _session)); // success
	}

	@Test
	public void refusedSaveFails() throws Exception {
		SnmpVar saved = _session.get(new SnmpOID(MibNode.parseName("tsSysGlobalLastConfigSave.0")));
		// The chassis does not accept this write community, so the save's set gets no answer.
		SnmpSession wrongCommunity = session("guess");
		try {
			new ConfigManagerImpl(wrongCommunity).saveConfig(null);
			fail("a save the chassis did not take was reported done");
		} catch (MoException ex) {
			// A refused set surfaces as a timeout, not as an error response.
			assertEquals("timeout", ex.getMessage());
		} finally {
			wrongCommunity.close();
		}
		// Nothing changed on the chassis: the action is still noAction and the last save time
		// equals the value read before.
		assertEquals(code("noAction"), action());
		assertEquals(saved, _session.get(new SnmpOID(MibNode.parseName("tsSysGlobalLastConfigSave.0"))));
	}

	@Test
	public void unansweredCheckFails() throws Exception {
		// With the chassis closed, the check must throw rather than answer that no save is needed.
		_chassis.close();
		try {
			new ConfigManagerImpl(_session).isConfigSaveNecessary();
			fail("no answer taken for no change");
		} catch (MoException ex) {
			assertEquals("timeout", ex.getMessage());
		}
	}
}
