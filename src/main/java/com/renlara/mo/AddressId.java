package com.renlara.mo;

import com.galtetix.lib.util.StringUtil;

import java.util.Arrays;

/**
 * An address or identifier kept as its bytes: a GUID, WWN, subnet prefix, partition key, FC address.
 * Its text is the bytes in lower-case hex separated by ':', e.g. "7f:ff".
 */
public class AddressId {

	private byte[] value;

	public AddressId(byte[] value) {
		// The array is kept as given, not copied. Changing it afterwards changes equals, hashCode
		// and the text.
		this.value = value;
	}

	/** Parses hex bytes separated by ':', as the XML interface writes them; "" gives no bytes. */
	public AddressId(String text) throws NumberFormatException {
		// Spaces around the text are trimmed before it is parsed.
		this(StringUtil.toByteArray(text.trim(), ":"));
	}

	public byte[] getValue() {
		return value;
	}

	public boolean equals(Object o) {
		// Equal by byte content, so an id parsed from text matches one built from the same bytes.
		return o instanceof AddressId && Arrays.equals(value, ((AddressId) o).value);
	}

	public int hashCode() {
		return Arrays.hashCode(value);
	}

	public String toString() {
		return StringUtil.toHexString(value, ":");
	}
}
