package com.galtetix.lib.snmp;

/** No response came after all retries. */
public class SnmpTimeoutException extends SnmpException {

	/**
	 * Only a message is carried, with no error status or variable index.
	 */
	public SnmpTimeoutException(String message) {
		super(message);
	}
}
