/*
 * Builds XmlSrpInitiatorTargetImpls from tsSrpItTable rows of an XML reply. Each column element's
 * end stores its value for the row being read; at the end of a tsSrpItEntry the row's initiator is
 * found by GUID and extension and its target by WWPN in the manager, so both must be loaded into
 * the manager before this reply is parsed. The port mask, state and physical access are kept as
 * the bytes of an AddressId parse of their text.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.SrpTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpItTable into XmlSrpInitiatorTargetImpls that hold the manager's cached
 * initiator and target; a row whose initiator or target the manager does not hold is left out.
 */
public class InitiatorTargetSaxHandler extends MoSaxHandler {

	private XmlSrpManagerImpl manager;
	private List its = new ArrayList();

	// the row being read
	private AddressId guid, extension, targetWwpn;
	private byte[] portMask, state, physAccess;
	private String description;
	private int action, result;

	public InitiatorTargetSaxHandler(XmlSrpManagerImpl manager) {
		this.manager = manager;
		clearRow();
	}

	/** XmlSrpInitiatorTargetImpl of each row */
	public Collection getIts() {
		return its;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsSrpItGuid".equals(qName))
			guid = new AddressId(getStrContents());
		else if ("tsSrpItExtension".equals(qName))
			extension = new AddressId(getStrContents());
		else if ("tsSrpItTargetWwpn".equals(qName))
			targetWwpn = new AddressId(getStrContents());
		else if ("tsSrpItDescription".equals(qName))
			description = getStrContents();
		else if ("tsSrpItGatewayPortMaskPolicy".equals(qName))
			portMask = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItState".equals(qName))
			state = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItPhysicalAccess".equals(qName))
			physAccess = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItAction".equals(qName))
			action = getIntContents();
		else if ("tsSrpItResult".equals(qName))
			result = getIntContents();
		else if ("tsSrpItEntry".equals(qName)) {
			// A row missing its GUID, extension or WWPN looks up the empty AddressId left by
			// clearRow.
			XmlSrpInitiatorImpl initiator = manager.findInitiator(guid, extension);
			SrpTarget target = manager.getTarget(targetWwpn);
			if (initiator != null && target != null)
				its.add(new XmlSrpInitiatorTargetImpl(manager, initiator, target, description, portMask, state,
					physAccess, action, result));
			// The row is reset whether or not it was kept.
			clearRow();
		}
	}

	private void clearRow() {
		guid = extension = targetWwpn = new AddressId(new byte[0]);
		// The three byte fields share one empty array until their elements are read, and action
		// and result default to 0.
		portMask = state = physAccess = new byte[0];
		description = "";
		action = result = 0;
	}
}
