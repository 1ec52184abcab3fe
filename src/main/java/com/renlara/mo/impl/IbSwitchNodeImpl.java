/*
 * Represents switch nodes by fixing the node type to IbNode.TYPE_SWITCH and passing every other
 * value to IbNodeImpl unchanged.
 */
package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.IbNode;

/**
 * A switch node (smNodeType switch).
 */
public class IbSwitchNodeImpl extends IbNodeImpl {

	public IbSwitchNodeImpl(AddressId subnetPrefix, AddressId nodeGuid, int numPorts, String vendor,
		String description) {
		super(subnetPrefix, nodeGuid, IbNode.TYPE_SWITCH, numPorts, vendor, description);
	}
}
