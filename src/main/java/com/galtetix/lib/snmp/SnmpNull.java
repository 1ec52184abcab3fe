package com.galtetix.lib.snmp;

/**
* NULL, as sent in requests, and the v2 exception values noSuchObject (0x80), noSuchInstance
* (0x81) and endOfMibView (0x82), which keep type 5 and carry their tag in getError().
*/
public class SnmpNull extends SnmpVar {

	public static final int NO_SUCH_OBJECT = 0x80;
	public static final int NO_SUCH_INSTANCE = 0x81;
	public static final int END_OF_MIB_VIEW = 0x82;

	int _error;

	/**
	 * Plain NULL: _error stays 0, and encode() writes tag 5.
	 */
	public SnmpNull() {
	}

	public SnmpNull(int error) {
		_error = error;
	}

	/** 0, or the tag of the exception value */
	public int getError() {
		return _error;
	}

	public int getType() {
		return 5;
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		// An exception value is written with its own tag instead of 5, with zero length. getType()
		// still reports 5 for it.
		out.writeHeader(_error == 0 ? 5 : _error, 0);
	}

	public String toString() {
		switch (_error) {
			case NO_SUCH_OBJECT :
				return "noSuchObject";
			case NO_SUCH_INSTANCE :
				return "noSuchInstance";
			case END_OF_MIB_VIEW :
				return "endOfMibView";
			default :
				return "NULL";
		}
	}
}
