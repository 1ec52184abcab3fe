package com.galtetix.lib.jnm;

import com.galtetix.lib.snmp.SnmpString;

import java.util.StringTokenizer;

/**
 * An octet string holding a list of ids, one byte each, shown and entered as numbers separated
 * by commas, e.g. "1, 3, 12".
 */
public class SnmpIdList extends SnmpString {

	/** From text of ids separated by commas or blanks; each id must be 0..255. */
	public SnmpIdList(String text) throws NumberFormatException {
		super(toBytes(text));
	}

	public SnmpIdList(SnmpString s) {
		super(s.getValue());
	}

	static byte[] toBytes(String text) throws NumberFormatException {
		StringTokenizer st = new StringTokenizer(text, ", \t");
		// Blank text gives an empty list.
		byte[] ids = new byte[st.countTokens()];
		for (int i = 0; i < ids.length; i++) {
			String t = st.nextToken();
			int id;
			try {
				id = Integer.parseInt(t);
			} catch (NumberFormatException ex) {
				throw new NumberFormatException("bad id: " + t);
			}
			if (id < 0 || id > 255)
				throw new NumberFormatException("id out of range 0..255: " + t);
			// Ids 128..255 are stored as negative bytes; toString undoes that with & 0xff, so 200
			// reads back as 200.
			ids[i] = (byte) id;
		}
		return ids;
	}

	public String toString() {
		byte[] ids = getValue();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(ids[i] & 0xff);
		}
		return sb.toString();
	}
}
