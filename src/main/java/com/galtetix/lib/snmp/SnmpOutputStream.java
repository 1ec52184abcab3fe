package com.galtetix.lib.snmp;

/**
* A BER encoder writing forward into _buf from offset 0; _pos is the length written.
* A constructed value is opened with begin() and closed with end(), which fills in its length.
*/
public class SnmpOutputStream {

	public byte[] _buf;
	public int _pos;

	public SnmpOutputStream(int size) {
		_buf = new byte[size];
	}

	public void reset() {
		_pos = 0;
	}

	/**
	 * The buffer never grows. Its size from the constructor is the largest message that can be
	 * encoded.
	 */
	void room(int n) throws SnmpException {
		if (_pos + n > _buf.length)
			throw new SnmpException("encode buffer overflow (" + _buf.length + " bytes)");
	}

	public void writeByte(int b) throws SnmpException {
		room(1);
		_buf[_pos++] = (byte) b;
	}

	/** Writes a tag and a definite length. */
	public void writeHeader(int tag, int len) throws SnmpException {
		writeByte(tag);
		if (len < 128)
			writeByte(len);
		else {
			// Long-form length: 0x81 to 0x83, then 1 to 3 length bytes. For example, 300 is
			// written as 82 01 2C.
			int n = len > 0xffff ? 3 : len > 0xff ? 2 : 1;
			writeByte(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				writeByte(len >> (8 * i));
		}
	}

	/** Opens a constructed value; returns the mark to hand to end(). */
	public int begin(int tag) throws SnmpException {
		// One placeholder length byte is written here. end() patches it, or widens it when the
		// contents reach 128 bytes.
		writeByte(tag);
		writeByte(0);
		return _pos;
	}

	/** Closes the constructed value opened at mark, moving its contents when the length takes more than one byte. */
	public void end(int mark) throws SnmpException {
		int len = _pos - mark;
		if (len < 128) {
			_buf[mark - 1] = (byte) len;
			return;
		}
		int n = len > 0xffff ? 3 : len > 0xff ? 2 : 1;
		room(n);
		// The contents shift right by n bytes to make room for the length bytes after 0x8n.
		// room(n) runs first so the shifted copy stays inside the buffer.
		System.arraycopy(_buf, mark, _buf, mark + n, len);
		_buf[mark - 1] = (byte) (0x80 | n);
		for (int i = 0; i < n; i++)
			_buf[mark + i] = (byte) (len >> (8 * (n - 1 - i)));
		_pos += n;
	}

	/** Writes a signed INTEGER, or an unsigned value for the application types. */
	public void writeInteger(int tag, long value) throws SnmpException {
		// Every tag other than 2 is treated as unsigned.
		boolean unsigned = tag != 2;
		int n = 8;
		// drop leading bytes that carry no information
		while (n > 1) {
			int top = (int) (value >> (8 * (n - 1))) & 0xff;
			int next = (int) (value >> (8 * (n - 2))) & 0x80;
			// A signed value sheds leading ff bytes and an unsigned one sheds leading 00 bytes,
			// but only while the next byte keeps the same top bit. Signed -1 becomes ff, and 200
			// stays 00 C8.
			if (top == 0 && next == 0 || !unsigned && top == 0xff && next != 0)
				n--;
			else
				break;
		}
		// Only an unsigned value with bit 63 set needs a ninth, zero byte so it is not read as
		// negative.
		boolean pad = unsigned && n == 8 && (value >>> 63) != 0;
		writeHeader(tag, pad ? 9 : n);
		if (pad)
			writeByte(0);
		for (int i = n - 1; i >= 0; i--)
			writeByte((int) (value >> (8 * i)));
	}

	public void writeBytes(int tag, byte[] value) throws SnmpException {
		writeHeader(tag, value.length);
		room(value.length);
		System.arraycopy(value, 0, _buf, _pos, value.length);
		_pos += value.length;
	}

	public void writeOid(int[] oid) throws SnmpException {
		int mark = begin(6);
		if (oid.length >= 2)
			writeSubId(oid[0] * 40L + (oid[1] & 0xffffffffL));
		else if (oid.length == 1)
			writeSubId(oid[0] * 40L);
		for (int i = 2; i < oid.length; i++)
			writeSubId(oid[i] & 0xffffffffL);
		end(mark);
	}

	void writeSubId(long v) throws SnmpException {
		int n = 1;
		// Counts the 7-bit groups. Every group except the last carries the 0x80 continuation bit,
		// so 300 is written as 82 2C.
		while ((v >> (7 * n)) != 0)
			n++;
		for (int i = n - 1; i > 0; i--)
			writeByte(0x80 | (int) (v >> (7 * i)) & 0xff);
		writeByte((int) v & 0x7f);
	}
}
