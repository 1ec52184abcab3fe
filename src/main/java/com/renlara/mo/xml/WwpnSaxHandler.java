/*
 * Parses a reply's tsSrpInitiatorWwpnEntry rows into WwpnTableEntry objects, each binding an
 * initiator's GUID and extension to a WWPN and FC address on one port. Child elements fill per-row
 * fields as they end. When the entry ends, the entry is built with the ifIndex wrapped in an
 * InterfacePortId, and the fields are reset.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpInitiatorWwpnTable into WwpnTableEntrys.
 */
public class WwpnSaxHandler extends MoSaxHandler {

	private List wwpns = new ArrayList();

	// the row being read
	private AddressId guid, extension, wwpn, fcAddress;
	private int ifIndex;

	/** The manager the bindings are read for */
	public WwpnSaxHandler(XmlSrpManagerImpl manager) {
		clearRow();
	}

	/** WwpnTableEntry of each row */
	public Collection getWwpns() {
		return wwpns;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsSrpInitiatorWwpnGuid".equals(qName))
			guid = new AddressId(getStrContents());
		else if ("tsSrpInitiatorWwpnExtension".equals(qName))
			extension = new AddressId(getStrContents());
		else if ("tsSrpInitiatorWwpnIfIndex".equals(qName))
			ifIndex = getIntContents();
		else if ("tsSrpInitiatorWwpnWwpn".equals(qName))
			wwpn = new AddressId(getStrContents());
		else if ("tsSrpInitiatorWwpnFcAddress".equals(qName))
			fcAddress = new AddressId(getStrContents());
		else if ("tsSrpInitiatorWwpnEntry".equals(qName)) {
			// A row missing tsSrpInitiatorWwpnIfIndex gets port 0 from clearRow; unlike in
			// ItlSaxHandler, every entry becomes a row and none is dropped.
			wwpns.add(new WwpnTableEntry(guid, extension, new InterfacePortId(ifIndex), wwpn, fcAddress));
			clearRow();
		}
	}

	private void clearRow() {
		guid = extension = wwpn = fcAddress = new AddressId(new byte[0]);
		ifIndex = 0;
	}
}
