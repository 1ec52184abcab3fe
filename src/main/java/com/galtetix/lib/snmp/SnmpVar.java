package com.galtetix.lib.snmp;

/**
* The value of an SNMP variable.  getType() is the BER tag of its encoding.
*/
public abstract class SnmpVar {

	/** BER tag: 2 INTEGER, 4 OCTET STRING, 5 NULL, 6 OID, 64 IpAddress, 65 Counter32, 66 Unsigned32, 67 TimeTicks, 70 Counter64 */
	public abstract int getType();

	/** Writes the value, tag and length included. */
	public abstract void encode(SnmpOutputStream out) throws SnmpException;
}
