/*
 * Builds XmlSrpInitiatorImpls from tsSrpInitiatorTable rows of an XML reply. Each column element's
 * end stores its value for the row being read, and the end of a tsSrpInitiatorEntry creates the
 * initiator for the manager and resets the row. GUIDs, extension, WWNN, boot target and boot LUN
 * are read as AddressIds from the element text, and the state as that parse's bytes.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpInitiatorTable into XmlSrpInitiatorImpls.
 */
public class InitiatorSaxHandler extends MoSaxHandler {

	private XmlSrpManagerImpl manager;
	private List initiators = new ArrayList();

	// the row being read
	private AddressId guid, extension, wwnn, bootTarget, bootLun;
	private String description;
	private byte[] state;

	public InitiatorSaxHandler(XmlSrpManagerImpl manager) {
		this.manager = manager;
		clearRow();
	}

	/** XmlSrpInitiatorImpl of each row */
	public Collection getInitiators() {
		return initiators;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsSrpInitiatorGuid".equals(qName))
			guid = new AddressId(getStrContents());
		else if ("tsSrpInitiatorExtension".equals(qName))
			extension = new AddressId(getStrContents());
		else if ("tsSrpInitiatorDescription".equals(qName))
			description = getStrContents();
		else if ("tsSrpInitiatorWwnn".equals(qName))
			wwnn = new AddressId(getStrContents());
		else if ("tsSrpInitiatorState".equals(qName))
			state = new AddressId(getStrContents()).getValue();
		else if ("tsSrpInitiatorBootupTargetWwpn".equals(qName))
			bootTarget = new AddressId(getStrContents());
		else if ("tsSrpInitiatorBootupFcLunId".equals(qName))
			bootLun = new AddressId(getStrContents());
		else if ("tsSrpInitiatorEntry".equals(qName)) {
			// Columns missing from an entry keep their clearRow defaults, so boot target, boot LUN
			// and state may be null.
			initiators.add(new XmlSrpInitiatorImpl(manager, guid, extension, wwnn, description, state, bootTarget,
				bootLun));
			clearRow();
		}
	}

	private void clearRow() {
		// The three fields share one empty AddressId until their elements are read.
		guid = extension = wwnn = new AddressId(new byte[0]);
		description = "";
		state = null;
		bootTarget = bootLun = null;
	}
}
