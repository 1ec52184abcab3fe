package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.util.Array;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the SRP objects of an SrpManagerImpl, which they are read by and written through.
 */
public abstract class SrpMoImpl extends AbstractPropMo {

	protected SrpManagerImpl manager;

	public SrpMoImpl(SrpManagerImpl manager) {
		this.manager = manager;
	}

	public SrpManagerImpl getManager() {
		return manager;
	}

	/**
	* Writes in one Set the columns of the row at index that props names among rwColumns (other
	* keys are left out), then reads again what the chassis changed.  Values are as the MIB has
	* them: String, AddressId, Integer, Boolean (a TruthValue) or InterfacePortId[] (a PortSet).
	*/
	protected void setColumns(Map props, String[] rwColumns, int[] index) throws MoException {
		List columns = Arrays.asList(rwColumns);
		// -93 is 0xA3, the SNMP SetRequest tag; props.size() only bounds the list, since keys
		// outside rwColumns are skipped.
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(props.size()));
		for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (columns.contains(name))
				pdu.addVar(new SnmpOID(MibNode.get(name).getOid(), index), toSnmpVar(props.get(name)));
		}
		// With no writable column named, nothing is sent and nothing is refreshed.
		if (pdu.getVariables().size() == 0)
			return;
		try {
			manager.sendPdu(pdu);
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
		// Runs only after a Set that succeeded.
		manager.refreshAsNecessary();
	}

	static SnmpVar toSnmpVar(Object value) {
		if (value instanceof AddressId)
			return new SnmpString(((AddressId) value).getValue());
		if (value instanceof Integer)
			return new SnmpInt(((Integer) value).intValue());
		if (value instanceof Boolean)
			return new SnmpInt(SrpManagerImpl.truthValueToInt(((Boolean) value).booleanValue()));
		if (value instanceof InterfacePortId[])
			return new SnmpString(toPortSet((InterfacePortId[]) value));
		return new SnmpString(String.valueOf(value));
	}

	/** The PortSet of ports, as SnmpUtil.toPortIds reads it */
	static byte[] toPortSet(InterfacePortId[] ports) {
		int max = 0;
		for (int i = 0; i < ports.length; i++)
			max = Math.max(max, ports[i].getIfIndex());
		// One bit per ifIndex up to the highest, so a highest ifIndex of 9 needs 2 bytes; no ports
		// give an empty set.
		byte[] set = new byte[(max + 7) / 8];
		for (int i = 0; i < ports.length; i++) {
			int n = ports[i].getIfIndex() - 1;
			// ifIndex 1 is the top bit of byte 0; ifIndex 10 gives byte 1, mask 0x40.
			set[n / 8] |= 0x80 >> (n % 8);
		}
		return set;
	}
}
