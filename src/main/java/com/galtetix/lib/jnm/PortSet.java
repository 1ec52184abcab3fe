package com.galtetix.lib.jnm;

import com.galtetix.lib.snmp.SnmpString;

import java.util.StringTokenizer;

/**
 * A set of ports as an octet string of bits, one bit per ifIndex as in a PortList: ifIndex n is
 * bit (0x80 >> (n - 1) % 8) of byte (n - 1) / 8, so ifIndex 1 is the most significant bit of the
 * first byte. Ports are named through the device's IfIndexIf.
 */
public class PortSet extends SnmpString {

	/** at most 128 bytes */
	static final int MAX_IFINDEX = 128 * 8;

	/**
	 * When null, port names are the ifIndex numbers themselves.
	 */
	IfIndexIf _ifIndexIf;

	public PortSet(byte[] bits, IfIndexIf ifIndexIf) {
		super(bits);
		_ifIndexIf = ifIndexIf;
	}

	/** From port names separated by commas or blanks, e.g. "1.1, 1.2, 3.4"; "" is no port. */
	public PortSet(String names, IfIndexIf ifIndexIf) throws NumberFormatException {
		this(toBits(names, ifIndexIf), ifIndexIf);
	}

	static byte[] toBits(String names, IfIndexIf ifIndexIf) throws NumberFormatException {
		StringTokenizer st = new StringTokenizer(names, ", \t");
		int[] ifIndices = new int[st.countTokens()];
		int max = -1;
		for (int i = 0; i < ifIndices.length; i++) {
			String name = st.nextToken();
			int ifIndex;
			try {
				ifIndex = ifIndexIf == null ? Integer.parseInt(name) : ifIndexIf.nameToIfIndex(name);
			} catch (RuntimeException ex) {
				throw new NumberFormatException("bad port: " + name);
			}
			// Ports 1..1024 fit the 128-byte limit.
			if (ifIndex < 1 || ifIndex > MAX_IFINDEX)
				throw new NumberFormatException("port out of range: " + name);
			ifIndices[i] = ifIndex;
			max = Math.max(max, ifIndex);
		}
		// Only as many bytes as the highest port needs: "1, 10" gives 2 bytes, 0x80 then 0x40; no
		// ports gives none.
		byte[] bits = new byte[max < 1 ? 0 : (max - 1) / 8 + 1];
		// OR-ing makes a repeated port harmless.
		for (int i = 0; i < ifIndices.length; i++)
			bits[(ifIndices[i] - 1) / 8] |= 0x80 >> ((ifIndices[i] - 1) % 8);
		return bits;
	}

	public boolean isMember(int ifIndex) {
		byte[] bits = getValue();
		// Ports past the end of a short array are not members.
		return ifIndex >= 1 && (ifIndex - 1) / 8 < bits.length && (bits[(ifIndex - 1) / 8] & (0x80 >> ((ifIndex - 1) % 8))) != 0;
	}

	/** The member ports by name, separated by ", " */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int n = 1; n <= getValue().length * 8; n++)
			if (isMember(n)) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(_ifIndexIf == null ? Integer.toString(n) : _ifIndexIf.ifIndexToName(n));
			}
		return sb.toString();
	}
}
