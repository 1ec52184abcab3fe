/*
 * Turns each tsSrpItlEntry of a reply into an XmlSrpItlImpl tied to objects the manager can
 * already find. As each child element ends, its text goes into a per-row field, with hex octet
 * strings parsed through AddressId. When the entry ends, three lookups run: the initiator by GUID
 * and extension, the target by WWPN and the LUN by logical ID. The row is kept only when all three
 * return an object.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.LogicalLunId;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the rows of tsSrpItlTable into XmlSrpItlImpls that hold the manager's cached initiator,
 * target and LUN; a row whose initiator, target or LUN the manager does not hold is left out. The
 * LUN policy is kept as the chassis gives it (1 restricted, 2 unrestricted).
 */
public class ItlSaxHandler extends MoSaxHandler {

	private XmlSrpManagerImpl manager;
	private List itls = new ArrayList();

	// the row being read
	private AddressId guid, extension, targetWwpn, fcLunId, srpLunId;
	/**
	 * Octet strings the ITL object takes as raw bytes, got from the AddressId parse of the hex
	 * text.
	 */
	private byte[] logicalId, portMask, state, physAccess;
	private String description;
	private int lunPolicy;

	public ItlSaxHandler(XmlSrpManagerImpl manager) {
		this.manager = manager;
		clearRow();
	}

	/** XmlSrpItlImpl of each row */
	public Collection getItls() {
		return itls;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Each branch reads the text of the element that just ended, so the order of the children
		// within an entry does not matter.
		if ("tsSrpItlGuid".equals(qName))
			guid = new AddressId(getStrContents());
		else if ("tsSrpItlExtension".equals(qName))
			extension = new AddressId(getStrContents());
		else if ("tsSrpItlTargetWwpn".equals(qName))
			targetWwpn = new AddressId(getStrContents());
		else if ("tsSrpItlFcLunId".equals(qName))
			fcLunId = new AddressId(getStrContents());
		else if ("tsSrpItlDescription".equals(qName))
			description = getStrContents();
		else if ("tsSrpItlSrpLunId".equals(qName))
			srpLunId = new AddressId(getStrContents());
		else if ("tsSrpItlLogicalId".equals(qName))
			logicalId = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItlGatewayPortMaskPolicy".equals(qName))
			portMask = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItlLunPolicy".equals(qName))
			lunPolicy = getIntContents();
		else if ("tsSrpItlState".equals(qName))
			state = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItlPhysicalAccess".equals(qName))
			physAccess = new AddressId(getStrContents()).getValue();
		else if ("tsSrpItlEntry".equals(qName)) {
			XmlSrpInitiatorImpl initiator = manager.findInitiator(guid, extension);
			SrpTarget target = manager.getTarget(targetWwpn);
			// The logical ID bytes are wrapped in a LogicalLunId, the key findLun takes.
			SrpLun lun = manager.findLun(new LogicalLunId(logicalId));
			// A null from any of the three lookups drops the row silently; nothing is reported.
			if (initiator != null && target != null && lun != null)
				itls.add(new XmlSrpItlImpl(manager, initiator, target, srpLunId, fcLunId, lun, description, portMask,
					lunPolicy, state, physAccess));
			// Resets the fields whether or not the row was kept, so neither a kept nor a dropped
			// row's values carry into the next entry.
			clearRow();
		}
	}

	private void clearRow() {
		guid = extension = targetWwpn = fcLunId = srpLunId = new AddressId(new byte[0]);
		logicalId = portMask = state = physAccess = new byte[0];
		description = "";
		lunPolicy = 0;
	}
}
