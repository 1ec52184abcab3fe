package com.galtetix.lib.jnm;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;

/**
 * OID helpers for MIB variables named in the dialogs.
 */
public class SnmpUtil {

	private SnmpUtil() {
	}

	/** The OID of a MIB variable at a one-number instance, e.g. ("ifInErrors", 65) */
	public static SnmpOID getSnmpOID(String var, int idx) {
		// Needs the MIB loaded; an unknown var makes MibNode.get return null and this call throw.
		return new SnmpOID(MibNode.get(var).getOid(), idx);
	}
}
