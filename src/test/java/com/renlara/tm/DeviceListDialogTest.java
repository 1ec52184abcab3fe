/*
 * Tests that DeviceListDialog saves the device list file and reads it back. putAside keeps the two
 * static settings the tests change and moves any existing file aside, and restore puts the
 * settings back, deletes the test's file and renames the kept file back. save fills a dialog and
 * calls okAction to write the file, and a new dialog's getDeviceData reads it again.
 */
package com.renlara.tm;

import static org.junit.Assert.*;

import com.galtetix.dm.DeviceConnectData;
import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.Discover;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device list kept in TsDevices.properties in the working directory. A file already there is
 * put aside during the test. Needs a display (Xvfb).
 */
public class DeviceListDialogTest {

	static final File FILE = new File("TsDevices.properties");
	static final File ASIDE = new File("TsDevices.properties.test-aside");

	boolean _savePassword;
	String _deviceName;

	@Before
	public void putAside() {
		// Both settings are static and shared by every test, so they are saved here and put back
		// in restore.
		_savePassword = DeviceManager._SavePassword;
		_deviceName = Discover._DeviceName;
		// If the rename fails the test stops here, before an existing file can be overwritten.
		if (FILE.exists())
			assertTrue(FILE.renameTo(ASIDE));
	}

	@After
	public void restore() {
		DeviceManager._SavePassword = _savePassword;
		Discover._DeviceName = _deviceName;
		// The delete runs even when the test wrote no file, in which case File.delete just returns
		// false.
		FILE.delete();
		if (ASIDE.exists())
			ASIDE.renameTo(FILE);
	}

	static DeviceConnectData device(String name, String community, boolean enabled) {
		// The same community serves as both the read and the write community.
		DeviceConnectData d = new DeviceConnectData(name, community, community);
		d.setEnabled(enabled);
		return d;
	}

	/** OK on a dialog holding the devices, which saves them */
	static void save(DeviceConnectData[] devices) {
		DeviceListDialog dialog = new DeviceListDialog();
		dialog.setDeviceData(devices);
		dialog.okAction();
		assertFalse(dialog.didUserCancel());
	}

	@Test
	public void theListIsSavedAndReadBackWithItsCommunities() {
		DeviceManager._SavePassword = true;
		// Two devices, one of them disabled, check that the enabled flag is saved per device.
		save(new DeviceConnectData[] { device("127.0.0.1", "secret", true), device("localhost", "other", false) });
		assertTrue(FILE.exists());

		DeviceConnectData[] read = new DeviceListDialog().getDeviceData();
		assertEquals(2, read.length);
		assertEquals("127.0.0.1", read[0].getDeviceName());
		assertEquals("secret", read[0].getReadCommunity());
		assertEquals("secret", read[0].getWriteCommunity());
		assertTrue(read[0].isEnabled());
		assertEquals("localhost", read[1].getDeviceName());
		assertEquals("other", read[1].getReadCommunity());
		assertFalse(read[1].isEnabled());
	}

	@Test
	public void withoutSavedPasswordsTheDevicesComeBackDisabledWithoutCommunity() {
		DeviceManager._SavePassword = false;
		save(new DeviceConnectData[] { device("127.0.0.1", "secret", true) });

		DeviceConnectData[] read = new DeviceListDialog().getDeviceData();
		assertEquals(1, read.length);
		assertEquals("127.0.0.1", read[0].getDeviceName());
		// With passwords not saved, the community reads back as empty and the device comes back
		// disabled, although it was saved enabled.
		assertEquals("", read[0].getReadCommunity());
		assertFalse(read[0].isEnabled());
	}

	@Test
	public void withoutAFileTheListIsTheCurrentDevice() {
		// With no file present, the list is a single enabled device named by Discover._DeviceName
		// that uses the current session's read community.
		Discover._DeviceName = "chassis-a";
		DeviceConnectData[] read = new DeviceListDialog().getDeviceData();
		assertEquals(1, read.length);
		assertEquals("chassis-a", read[0].getDeviceName());
		assertEquals(Discover.getSession().getReadCommunity(), read[0].getReadCommunity());
		assertTrue(read[0].isEnabled());
	}
}
