/*
 * Parses a reply's tsSrpLuEntry rows into XmlSrpLunImpl objects bound to the given manager. Child
 * elements fill per-row fields as they end: numbers through getIntContents, hex octet strings
 * through AddressId to raw bytes, and the five dynamic flags as TruthValues. When the entry ends,
 * the LUN is built from those fields and appended in reply order, and the fields are reset for the
 * next row.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.LogicalLunId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpLuTable into XmlSrpLunImpls; a TruthValue is true when 1.
 */
public class LuSaxHandler extends MoSaxHandler {

	private XmlSrpManagerImpl manager;
	private List lus = new ArrayList();

	// the row being read
	private byte[] logicalId, physAccess, targets;
	private int deviceCategory, hiMark, maxRetry, minIoTimeout;
	private String vendorId, productId, productRevision, description;
	/**
	 * A flag is true only for 1; 2 or any other number gives false.
	 */
	private boolean pathAffinity, gwLoadBalancing, stLoadBalancing, gwFailover, stFailover;

	public LuSaxHandler(XmlSrpManagerImpl manager) {
		this.manager = manager;
		clearRow();
	}

	/** XmlSrpLunImpl of each row */
	public Collection getLus() {
		// The list the parse fills; it is complete only after the whole reply has been parsed.
		return lus;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Non-numeric text in a numeric element makes getIntContents throw NumberFormatException,
		// which escapes endElement.
		if ("tsSrpLuLogicalId".equals(qName))
			logicalId = new AddressId(getStrContents()).getValue();
		else if ("tsSrpLuVendorId".equals(qName))
			vendorId = getStrContents();
		else if ("tsSrpLuProductId".equals(qName))
			productId = getStrContents();
		else if ("tsSrpLuProductRevision".equals(qName))
			productRevision = getStrContents();
		else if ("tsSrpLuDeviceCategory".equals(qName))
			deviceCategory = getIntContents();
		else if ("tsSrpLuDescription".equals(qName))
			description = getStrContents();
		else if ("tsSrpLuHiMark".equals(qName))
			hiMark = getIntContents();
		else if ("tsSrpLuMaxRetry".equals(qName))
			maxRetry = getIntContents();
		else if ("tsSrpLuMinIoTimeout".equals(qName))
			minIoTimeout = getIntContents();
		else if ("tsSrpLuDynamicPathAffinity".equals(qName))
			pathAffinity = getIntContents() == 1;
		else if ("tsSrpLuDynamicGatewayPortLoadBalancing".equals(qName))
			gwLoadBalancing = getIntContents() == 1;
		else if ("tsSrpLuDynamicStoragePortLoadBalancing".equals(qName))
			stLoadBalancing = getIntContents() == 1;
		else if ("tsSrpLuDynamicGatewayPortFailover".equals(qName))
			gwFailover = getIntContents() == 1;
		else if ("tsSrpLuDynamicStoragePortFailover".equals(qName))
			stFailover = getIntContents() == 1;
		else if ("tsSrpLuPhysicalAccess".equals(qName))
			physAccess = new AddressId(getStrContents()).getValue();
		else if ("tsSrpLuTargets".equals(qName))
			targets = new AddressId(getStrContents()).getValue();
		else if ("tsSrpLuEntry".equals(qName)) {
			// The logical ID bytes become a LogicalLunId, the same kind of key ItlSaxHandler
			// passes to findLun.
			lus.add(new XmlSrpLunImpl(manager, new LogicalLunId(logicalId), deviceCategory, vendorId, productId,
				productRevision, description, hiMark, maxRetry, minIoTimeout, pathAffinity, gwLoadBalancing,
				stLoadBalancing, gwFailover, stFailover, physAccess, targets));
			// Without this reset, an element missing from the next row would keep this row's
			// value.
			clearRow();
		}
	}

	private void clearRow() {
		logicalId = physAccess = targets = new byte[0];
		deviceCategory = hiMark = maxRetry = minIoTimeout = 0;
		vendorId = productId = productRevision = description = "";
		pathAffinity = gwLoadBalancing = stLoadBalancing = gwFailover = stFailover = false;
	}
}
