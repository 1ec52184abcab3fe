package com.renlara.mo;

import java.net.InetAddress;

/**
 * A chassis to be managed: its address, credentials, and whether it takes part (enabled by default).
 */
public class ChassisMgmtConfig {

	private InetAddress deviceAddress;
	private TsAuthentication authentication;
	/**
	 * A new config takes part until setEnabled(false).
	 */
	private boolean enabled = true;

	public ChassisMgmtConfig(InetAddress deviceAddress, TsAuthentication authentication) {
		this.deviceAddress = deviceAddress;
		this.authentication = authentication;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public InetAddress getDeviceAddress() {
		return deviceAddress;
	}

	/** The host name the address was made from, else its text (no name lookup) */
	public String getDeviceName() {
		// No address gives "" rather than an exception.
		if (deviceAddress == null)
			return "";
		// toString() is "name/address", the name empty when none is known
		String text = deviceAddress.toString();
		int slash = text.indexOf('/');
		return slash > 0 ? text.substring(0, slash) : deviceAddress.getHostAddress();
	}

	public TsAuthentication getAuthentication() {
		return authentication;
	}
}
