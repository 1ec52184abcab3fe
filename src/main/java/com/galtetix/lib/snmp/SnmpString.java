package com.galtetix.lib.snmp;

import com.galtetix.lib.util.StringUtil;

import java.util.Arrays;

/**
* OCTET STRING.  toString() gives the text when every byte is printable (or the string is a
* DisplayString), otherwise the bytes in hex separated by ':'.
*/
public class SnmpString extends SnmpVar {

	/**
	 * Not copied by the byte[] constructor: equals and hashCode follow later changes to the
	 * caller's array.
	 */
	byte[] _value;
	String _string; // cached text, set for display strings

	public SnmpString(String value) {
		// Encoded in the platform default charset.
		_value = value.getBytes();
	}

	public SnmpString(String value, boolean displayString) {
		this(value);
		if (displayString)
			_string = value;
	}

	public SnmpString(byte[] value) {
		_value = value;
	}

	public byte[] getValue() {
		return _value;
	}

	/** Fixes the text shown: the bytes as text for a display string, else as toString() decides. */
	public void cacheString(boolean isDisplayString) {
		// With false, any display text set by the constructor is dropped.
		_string = isDisplayString ? new String(_value) : null;
	}

	public int getType() {
		return 4;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		out.writeBytes(4, _value);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpString && Arrays.equals(((SnmpString) o)._value, _value);
	}

	public int hashCode() {
		return Arrays.hashCode(_value);
	}

	public String toString() {
		if (_string != null)
			return _string;
		for (int i = 0; i < _value.length; i++) {
			int b = _value[i] & 0xff;
			// a trailing NUL is accepted in text
			if ((b < 32 || b > 126) && b != '\n' && b != '\r' && b != '\t' && !(b == 0 && i == _value.length - 1))
				return toHexString();
		}
		// A final NUL is dropped, so bytes 'a','b',0 give "ab"; an empty value gives "".
		return new String(_value, 0, _value.length > 0 && _value[_value.length - 1] == 0 ? _value.length - 1 : _value.length);
	}

	public String toHexString() {
		return StringUtil.toHexString(_value, ":");
	}
}
