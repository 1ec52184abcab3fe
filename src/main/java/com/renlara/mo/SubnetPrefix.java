package com.renlara.mo;

import java.net.InetAddress;

/**
 * An IP subnet: its address and prefix length. Address 0.0.0.0 with length 0 is left for the chassis
 * to detect.
 */
public class SubnetPrefix {

	private InetAddress address;
	private int prefixLength;

	/**
	 * Neither value is checked here, so the prefix length is not limited to 0..32.
	 */
	public SubnetPrefix(InetAddress address, int prefixLength) {
		this.address = address;
		this.prefixLength = prefixLength;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPrefixLength() {
		return prefixLength;
	}
}
