package com.galtetix.lib.snmp;

import java.util.Properties;

/**
* An SNMP error: an agent's error status, or a local failure described by its message.
*/
public class SnmpException extends Exception {

	/**
	 * Indexed by error status, 0..18.
	 */
	static final String[] ERRORS = { "noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr",
		"noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue", "noCreation",
		"inconsistentValue", "resourceUnavailable", "commitFailed", "undoFailed", "authorizationError",
		"notWritable", "inconsistentName" };

	// error texts by error status, from errors.properties (key: the status number)
	static Properties _ErrorProperties;

	int _snmpErrCode;

	public SnmpException(String message) {
		super(message);
	}

	/**
	 * Keeps the status so callers can tell an agent error from a local one, whose code stays 0.
	 */
	public SnmpException(int errorStatus) {
		super(toError(errorStatus));
		_snmpErrCode = errorStatus;
	}

	/** The agent's error status, 0 for a local failure */
	public int getSnmpErrCode() {
		return _snmpErrCode;
	}

	/** Overrides and extends the standard error names, keyed by the error status in decimal. */
	public static void setErrorProperties(Properties errors) {
		_ErrorProperties = errors;
	}

	public static String toError(int errorStatus) {
		// errors.properties text wins, then the standard name, then "error N" for a status out of
		// range.
		String text = _ErrorProperties == null ? null : _ErrorProperties.getProperty(Integer.toString(errorStatus));
		if (text != null)
			return text;
		if (errorStatus >= 0 && errorStatus < ERRORS.length)
			return ERRORS[errorStatus];
		return "error " + errorStatus;
	}
}
