package com.renlara.mo.xml;

import com.renlara.mo.impl.SrpFcGatewayImpl;

/**
 * A gateway card of the XML manager: the same as the SNMP side's, named by its slot.
 */
public class XmlSrpFcGatewayImpl extends SrpFcGatewayImpl {

	/**
	 * Adds no state or behaviour; the slot id goes straight to the parent class.
	 */
	public XmlSrpFcGatewayImpl(int slotId) {
		super(slotId);
	}
}
