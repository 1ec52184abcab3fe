/*
 * Collects the tsSrpGlobal values of an XML reply into one XmlGlobalPolicies, which
 * getGlobalPolicies returns once the reply has been parsed.
 */
package com.renlara.mo.xml;

import com.renlara.mo.impl.SrpGlobalPolicies;

import org.xml.sax.SAXException;

/**
 * Reads the group tsSrpGlobal into XmlGlobalPolicies.
 */
public class GlobalPoliciesSaxHandler extends MoSaxHandler {

	private XmlGlobalPolicies policies = new XmlGlobalPolicies();

	public SrpGlobalPolicies getGlobalPolicies() {
		return policies;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Each element whose name starts with the group name, but not the group element itself, is
		// stored as an integer under its element name.
		if (qName.startsWith(XmlGlobalPolicies.GROUP) && !qName.equals(XmlGlobalPolicies.GROUP))
			policies.setValue(qName, getIntContents());
	}
}
