package com.galtetix.lib.snmp;

/** An agent's error tied to one variable of the request. */
public class SnmpVarBindException extends SnmpException {

	int _index;

	/**
	 * errorStatus is kept by SnmpException; index picks the variable in error.
	 */
	public SnmpVarBindException(int errorStatus, int index) {
		super(errorStatus);
		_index = index;
	}

	/** The 1-based index of the variable in error */
	public int getIndex() {
		return _index;
	}
}
