/*
 * Decodes BER-encoded SNMP data from a byte buffer, reading forward from offset 0 with _pos as the
 * cursor and _end as the limit. readByte checks that limit for every byte read, and readLength
 * also rejects any length whose contents would run past _end. readVar reads one tag-length-value
 * and builds the matching SnmpVar. SnmpPDU.decode walks a whole message by calling readHeader and
 * readVar in order.
 */
package com.galtetix.lib.snmp;

/**
* A BER decoder over a received message.
*/
public class SnmpInputStream {

	byte[] _buf;
	int _pos;
	int _end;

	/**
	 * Only the first len bytes of buf count as the message; _pos starts at 0.
	 */
	public SnmpInputStream(byte[] buf, int len) {
		_buf = buf;
		_end = len;
	}

	int readByte() throws SnmpException {
		if (_pos >= _end)
			throw new SnmpException("decode: message too short");
		return _buf[_pos++] & 0xff;
	}

	/** Reads the tag of the next value. */
	public int readTag() throws SnmpException {
		return readByte();
	}

	/** Reads a definite length and checks that the contents fit in the message. */
	public int readLength() throws SnmpException {
		int len = readByte();
		// Long form: the low seven bits give the count of length bytes, and only 1 to 3 are
		// accepted; for example 0x82 0x01 0x2C gives 300.
		if (len > 127) {
			int n = len & 0x7f;
			if (n == 0 || n > 3)
				throw new SnmpException("decode: bad length");
			len = 0;
			while (n-- > 0)
				len = (len << 8) | readByte();
		}
		if (len > _end - _pos)
			throw new SnmpException("decode: length past end of message");
		return len;
	}

	/** Reads the header of a value that must have the given tag; returns its length. */
	public int readHeader(int tag) throws SnmpException {
		int t = readTag();
		if (t != tag)
			throw new SnmpException("decode: expected tag " + tag + ", got " + t);
		return readLength();
	}

	long readContents(int len, boolean unsigned) throws SnmpException {
		if (len > 9)
			throw new SnmpException("decode: integer too long");
		long v = 0;
		for (int i = 0; i < len; i++) {
			int b = readByte();
			// For signed values the first byte is sign-extended, so bytes FF 7F give -1, then (-1
			// << 8) | 0x7F = -129; for unsigned values each byte is simply shifted in.
			v = i == 0 && !unsigned ? (byte) b : (v << 8) | b;
		}
		return v;
	}

	public int readInteger() throws SnmpException {
		return (int) readContents(readHeader(2), false);
	}

	public byte[] readBytes(int len) throws SnmpException {
		byte[] b = new byte[len];
		System.arraycopy(_buf, _pos, b, 0, len);
		_pos += len;
		return b;
	}

	int[] readOid(int len) throws SnmpException {
		// At most one sub-identifier ends per byte, plus one extra from the first value, so len +
		// 1 slots are enough.
		int[] subIds = new int[len + 1];
		int n = 0;
		int end = _pos + len;
		long v = 0;
		while (_pos < end) {
			int b = readByte();
			// Each byte carries seven bits, and a set high bit means more bytes follow: 0x86 0x48
			// gives (6 << 7) | 0x48 = 840.
			v = (v << 7) | (b & 0x7f);
			if ((b & 0x80) == 0) {
				if (n == 0) {
					// The first encoded value packs two sub-identifiers as 40*x+y: 43 gives 1.3,
					// while 80 and up give 2 followed by the value minus 80.
					int first = v < 80 ? (int) v / 40 : 2;
					subIds[n++] = first;
					subIds[n++] = (int) (v - first * 40L);
				} else
					subIds[n++] = (int) v;
				v = 0;
			}
		}
		int[] oid = new int[n];
		System.arraycopy(subIds, 0, oid, 0, n);
		return oid;
	}

	/** Reads one value of any type this library knows. */
	public SnmpVar readVar() throws SnmpException {
		int tag = readTag();
		int len = readLength();
		switch (tag) {
			case 2 :
				return new SnmpInt((int) readContents(len, false));
			case 4 :
				return new SnmpString(readBytes(len));
			case 5 :
				_pos += len;
				return new SnmpNull();
			case 6 :
				return new SnmpOID(readOid(len));
			case 64 :
				return new SnmpIpAddress(readBytes(len));
			case 65 :
				return new SnmpCounter(readContents(len, true));
			case 66 :
			case 71 :
				return new SnmpUnsignedInt(readContents(len, true));
			case 67 :
				return new SnmpTimeticks(readContents(len, true));
			case 68 : // Opaque, kept as its bytes
				return new SnmpString(readBytes(len));
			case 70 :
				return new SnmpCounter64(readContents(len, true));
			case SnmpNull.NO_SUCH_OBJECT :
			case SnmpNull.NO_SUCH_INSTANCE :
			case SnmpNull.END_OF_MIB_VIEW :
				_pos += len;
				return new SnmpNull(tag);
			default :
				throw new SnmpException("decode: unknown type " + tag);
		}
	}
}
