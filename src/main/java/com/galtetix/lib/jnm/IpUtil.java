package com.galtetix.lib.jnm;

import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpIpAddress;

/**
 * IP address helpers.
 */
public class IpUtil {

	private IpUtil() {
	}

	/**
	 * The classful default net mask of a dotted address: class A 255.0.0.0, B 255.255.0.0,
	 * C 255.255.255.0. "" for a multicast or reserved address or for text that is no address.
	 */
	public static String getMask(String ip) {
		int first;
		try {
			first = new SnmpIpAddress(ip).getValue()[0] & 0xff;
		} catch (SnmpException ex) {
			return "";
		}
		if (first < 128)
			return "255.0.0.0";
		if (first < 192)
			return "255.255.0.0";
		if (first < 224)
			return "255.255.255.0";
		// First octet 224 and above: multicast and reserved.
		return "";
	}
}
