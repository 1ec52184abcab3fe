package com.galtetix.lib.util;

import java.util.StringTokenizer;

/**
* Conversions between bytes and their hexadecimal text.
*/
public class StringUtil {

	/** Parses hex bytes separated by sep, e.g. "ff:01" with ":". */
	public static byte[] toByteArray(String text, String sep) throws NumberFormatException {
		StringTokenizer st = new StringTokenizer(text, sep);
		// Empty segments are skipped, so "ff::01" gives two bytes, and an empty text gives an
		// empty array.
		byte[] bytes = new byte[st.countTokens()];
		for (int i = 0; i < bytes.length; i++) {
			int b = Integer.parseInt(st.nextToken().trim(), 16);
			// parseInt accepts a sign, so "-1" is rejected here, as is "100" (256).
			if (b < 0 || b > 255)
				throw new NumberFormatException("not a byte: " + Integer.toHexString(b));
			bytes[i] = (byte) b;
		}
		return bytes;
	}

	/** Writes each byte as two hex digits, separated by sep. */
	public static String toHexString(byte[] bytes, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(sep);
			// Masking turns a negative byte into 0..255. For example, (byte) -1 becomes 255 and is
			// written as "ff".
			int b = bytes[i] & 0xff;
			if (b < 16)
				sb.append('0');
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
}
