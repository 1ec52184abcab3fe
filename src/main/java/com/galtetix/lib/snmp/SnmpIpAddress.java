/*
 * Holds an IpAddress as raw bytes, either given directly or parsed from dotted text; equals and
 * hashCode use the byte contents, and toString prints each byte unsigned.
 */
package com.galtetix.lib.snmp;

/** IpAddress: four bytes, written as a dotted quad */
public class SnmpIpAddress extends SnmpVar {

	byte[] _value;

	public SnmpIpAddress(byte[] value) {
		_value = value;
	}

	public SnmpIpAddress(String text) throws SnmpException {
		// The -1 limit keeps empty trailing parts, so "10.0.0." yields four parts, and its empty
		// last part fails to parse and is rejected.
		String[] parts = text.trim().split("\\.", -1);
		if (parts.length != 4)
			throw new SnmpException("invalid IP address: " + text);
		_value = new byte[4];
		for (int i = 0; i < 4; i++) {
			int b;
			try {
				b = Integer.parseInt(parts[i]);
			} catch (NumberFormatException ex) {
				b = -1;
			}
			if (b < 0 || b > 255)
				throw new SnmpException("invalid IP address: " + text);
			_value[i] = (byte) b;
		}
	}

	public byte[] getValue() {
		return _value;
	}

	public int getType() {
		return 64;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		out.writeBytes(64, _value);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpIpAddress && java.util.Arrays.equals(((SnmpIpAddress) o)._value, _value);
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(_value);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _value.length; i++) {
			if (i > 0)
				sb.append('.');
			// Masking prints bytes unsigned: the byte -64 shows as 192.
			sb.append(_value[i] & 0xff);
		}
		return sb.toString();
	}
}
