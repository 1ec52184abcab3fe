/*
 * Parses a reply's tsSrpTargetEntry rows into XmlSrpTargetImpl objects for the manager, one per
 * row in reply order. Child elements fill per-row fields as they end, with addresses parsed as
 * AddressId and the physical access mask kept as raw bytes. When the entry ends, the target is
 * built and the fields are reset.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpTargetTable into XmlSrpTargetImpls.
 */
public class TargetSaxHandler extends MoSaxHandler {

	private XmlSrpManagerImpl manager;
	private List targets = new ArrayList();

	// the row being read
	private AddressId wwpn, iocGuid, fcAddress, wwnn;
	private String description, serviceName;
	private byte[] physAccess;
	private int mtu, connectionType;

	public TargetSaxHandler(XmlSrpManagerImpl manager) {
		this.manager = manager;
		clearRow();
	}

	/** XmlSrpTargetImpl of each row */
	public Collection getTargets() {
		return targets;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsSrpTargetWwpn".equals(qName))
			wwpn = new AddressId(getStrContents());
		else if ("tsSrpTargetDescription".equals(qName))
			description = getStrContents();
		else if ("tsSrpTargetIocGuid".equals(qName))
			iocGuid = new AddressId(getStrContents());
		else if ("tsSrpTargetServiceName".equals(qName))
			serviceName = getStrContents();
		else if ("tsSrpTargetPhysicalAccess".equals(qName))
			physAccess = new AddressId(getStrContents()).getValue();
		else if ("tsSrpTargetFcAddress".equals(qName))
			fcAddress = new AddressId(getStrContents());
		else if ("tsSrpTargetMtu".equals(qName))
			mtu = getIntContents();
		else if ("tsSrpTargetWwnn".equals(qName))
			wwnn = new AddressId(getStrContents());
		else if ("tsSrpTargetConnectionType".equals(qName))
			connectionType = getIntContents();
		else if ("tsSrpTargetEntry".equals(qName)) {
			// The WWPN passed here is the kind of key ItlSaxHandler's getTarget lookups use.
			targets.add(new XmlSrpTargetImpl(manager, wwpn, description, iocGuid, serviceName, physAccess, fcAddress,
				mtu, wwnn, connectionType));
			clearRow();
		}
	}

	private void clearRow() {
		wwpn = iocGuid = fcAddress = wwnn = new AddressId(new byte[0]);
		description = serviceName = "";
		// Unlike the other fields, physical access defaults to null, so a row without
		// tsSrpTargetPhysicalAccess passes null rather than an empty array.
		physAccess = null;
		mtu = connectionType = 0;
	}
}
