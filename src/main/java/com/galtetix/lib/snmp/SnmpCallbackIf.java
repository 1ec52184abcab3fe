package com.galtetix.lib.snmp;

/** Receives the response, or the timeout, of a PDU sent with SnmpSession.send(pdu, target). */
public interface SnmpCallbackIf {
	/**
	 * timedOut tells a timeout from a response; reqid names the request.
	 */
	void callback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut);
}
