package com.galtetix.lib.snmp;

/** Receives the v2 traps arriving on a session's socket. */
public interface SnmpTrapListenerIf {
	/**
	 * Given the receiving session and the trap's PDU.
	 */
	void trapReceived(SnmpSession session, SnmpPDU pdu);
}
