package com.galtetix.lib.jnm;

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
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return "";
		int first = -1;
		for (int i = 0; i < 4; i++) {
			int b;
			try {
				b = Integer.parseInt(parts[i]);
			} catch (NumberFormatException ex) {
				return "";
			}
			if (b < 0 || b > 255)
				return "";
			if (i == 0)
				first = b;
		}
		if (first < 128)
			return "255.0.0.0";
		if (first < 192)
			return "255.255.0.0";
		if (first < 224)
			return "255.255.255.0";
		return "";
	}
}
