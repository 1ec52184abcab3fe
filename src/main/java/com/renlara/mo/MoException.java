package com.renlara.mo;

/**
 * A failure of a managed object operation: an SNMP or XML error, or a request the object refuses.
 */
public class MoException extends Exception {

	/**
	 * Holds a message only; no cause is kept.
	 */
	public MoException(String message) {
		super(message);
	}
}
