package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;

/**
 * A row of tsSrpInitiatorWwpnTable: the WWPN of an initiator (GUID, extension) on an FC port.
 */
public class WwpnTableEntry {

	/**
	 * Package-private and not final. Only the constructor sets them here.
	 */
	AddressId guid;
	AddressId extension;
	InterfacePortId portId;
	AddressId wwpn;
	AddressId fcAddress;

	WwpnTableEntry(AddressId guid, AddressId extension, InterfacePortId portId, AddressId wwpn, AddressId fcAddress) {
		this.guid = guid;
		this.extension = extension;
		this.portId = portId;
		this.wwpn = wwpn;
		this.fcAddress = fcAddress;
	}
}
