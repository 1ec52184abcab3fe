package com.galtetix.lib.snmp;

/** Where the SNMP library and the program log their messages: standard error. */
public class SnmpLog {

	/**
	 * Both overloads always write one whole line to standard error, whatever the trace setting.
	 */
	public static void println(String message) {
		System.err.println(message);
	}

	public static void println(Object message) {
		System.err.println(message);
	}
}
