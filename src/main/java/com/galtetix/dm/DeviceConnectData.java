/*
 * Holds a device name with its read and write communities as plain mutable fields, plus an enabled
 * flag that starts true. The name also serves as the display string and is turned into an address
 * only when asked.
 */
package com.galtetix.dm;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A device and the communities to reach it with.
 */
public class DeviceConnectData {

	String _deviceName;
	String _readCommunity;
	String _writeCommunity;
	boolean _enabled = true;

	public DeviceConnectData(String deviceName, String readCommunity, String writeCommunity) {
		_deviceName = deviceName;
		_readCommunity = readCommunity;
		_writeCommunity = writeCommunity;
	}

	public String getDeviceName() {
		return _deviceName;
	}

	public void setDeviceName(String deviceName) {
		_deviceName = deviceName;
	}

	public String getReadCommunity() {
		return _readCommunity;
	}

	public void setReadCommunity(String readCommunity) {
		_readCommunity = readCommunity;
	}

	public String getWriteCommunity() {
		return _writeCommunity;
	}

	public void setWriteCommunity(String writeCommunity) {
		_writeCommunity = writeCommunity;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * Resolves the name again on each call, by lookup or as a literal address, and throws when it
	 * cannot be resolved.
	 */
	public InetAddress getDeviceAddress() throws UnknownHostException {
		return InetAddress.getByName(_deviceName);
	}

	public String toString() {
		return _deviceName;
	}
}
