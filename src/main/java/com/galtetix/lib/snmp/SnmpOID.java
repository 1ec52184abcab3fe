/*
 * Holds an OBJECT IDENTIFIER as an int array of sub-identifiers, treated as unsigned 32-bit values
 * when compared and printed. An OID can be built by appending an index or a single sub-identifier
 * to a base array. equals and hashCode use the array contents, and encode hands the array to
 * SnmpOutputStream.writeOid.
 */
package com.galtetix.lib.snmp;

import java.util.Arrays;

/** OBJECT IDENTIFIER, as a variable name and as a value */
public class SnmpOID extends SnmpVar {

	int[] _value;

	/**
	 * Keeps the given array itself, not a copy, so later changes to that array alter this OID.
	 */
	public SnmpOID(int[] value) {
		_value = value;
	}

	/** base followed by the instance index */
	public SnmpOID(int[] base, int[] index) {
		_value = new int[base.length + index.length];
		System.arraycopy(base, 0, _value, 0, base.length);
		System.arraycopy(index, 0, _value, base.length, index.length);
	}

	/** base followed by one sub-identifier */
	public SnmpOID(int[] base, int subId) {
		this(base, new int[] { subId });
	}

	public int[] getValue() {
		return _value;
	}

	public boolean startsWith(SnmpOID prefix) {
		return startsWith(prefix._value, _value);
	}

	public boolean startsWith(int[] prefix) {
		return startsWith(prefix, _value);
	}

	public static boolean startsWith(int[] prefix, int[] oid) {
		if (prefix.length > oid.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (prefix[i] != oid[i])
				return false;
		return true;
	}

	/** Lexicographic order of two OIDs, as agents walk them. */
	public static int compare(int[] a, int[] b) {
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i])
				return (a[i] & 0xffffffffL) < (b[i] & 0xffffffffL) ? -1 : 1;
		return a.length - b.length;
	}

	public int getType() {
		return 6;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		out.writeOid(_value);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpOID && Arrays.equals(((SnmpOID) o)._value, _value);
	}

	public int hashCode() {
		return Arrays.hashCode(_value);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _value.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(_value[i] & 0xffffffffL);
		}
		return sb.toString();
	}
}
