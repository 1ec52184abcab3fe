package com.renlara.mo;

import com.galtetix.lib.util.StringUtil;

import java.util.Arrays;

/**
 * The logical id of a storage LUN (tsSrpLuLogicalId, 1 to 64 bytes). Ordered byte by byte as
 * unsigned values, a shorter id before a longer one that starts with it.
 */
public class LogicalLunId implements Comparable {

	private byte[] value;

	public LogicalLunId(byte[] value) {
		// The array is kept, not copied; changing it changes ordering and equality.
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}

	public int compareTo(Object o) {
		byte[] other = ((LogicalLunId) o).value;
		for (int i = 0; i < value.length && i < other.length; i++) {
			// & 0xff reads each byte unsigned: 0x80 is 128, so it sorts after 0x7f, not before.
			int diff = (value[i] & 0xff) - (other[i] & 0xff);
			if (diff != 0)
				return diff;
		}
		// On a common prefix the shorter id comes first: {1,2} before {1,2,0}.
		return value.length - other.length;
	}

	public boolean equals(Object o) {
		return o instanceof LogicalLunId && Arrays.equals(value, ((LogicalLunId) o).value);
	}

	public int hashCode() {
		return Arrays.hashCode(value);
	}

	/** The bytes in lower-case hex separated by ':' */
	public String toString() {
		return StringUtil.toHexString(value, ":");
	}
}
