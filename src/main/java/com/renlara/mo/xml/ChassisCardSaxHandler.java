/*
 * Gathers tsDevCardTable rows from an XML reply out of SAX end-element events. Each column
 * element's end stores its contents in the field for the row being read, and the end of a
 * tsDevCardEntry turns those fields into an XmlChassisCard and resets them. createXmlRequest
 * builds the request for that table, and getCards is read once the reply has been parsed through
 * this handler.
 */
package com.renlara.mo.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the cards of a chassis (tsDevCardTable) into XmlChassisCards.
 */
public class ChassisCardSaxHandler extends MoSaxHandler {

	private static final String GROUP = "tsDevCardTable";

	private List cards = new ArrayList();

	// the row being read
	private int slotId, operType, adminStatus, operStatus, operCode, result, bootStage, bootStatus;
	private String productSerialNum, pcaSerialNum, pcaAssemblyNum, fruNum;

	/** chassis: the chassis whose cards are read */
	public ChassisCardSaxHandler(XmlChassisManager chassis) {
		// clearRow gives the first row its defaults before any element arrives.
		clearRow();
	}

	/** The request that gets the cards */
	public TsXmlRequest createXmlRequest() {
		TsXmlRequest req = new TsXmlRequest();
		req.addGetBlock(new TsGetBlock(GROUP));
		return req;
	}

	/** XmlChassisCard of each row */
	public List getCards() {
		// The handler's own list, filled as each entry ends.
		return cards;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsDevCardSlotId".equals(qName))
			slotId = getIntContents();
		else if ("tsDevCardOperType".equals(qName))
			operType = getIntContents();
		else if ("tsDevCardAdminStatus".equals(qName))
			adminStatus = getIntContents();
		else if ("tsDevCardOperStatus".equals(qName))
			operStatus = getIntContents();
		else if ("tsDevCardOperCode".equals(qName))
			operCode = getIntContents();
		else if ("tsDevCardResult".equals(qName))
			result = getIntContents();
		else if ("tsDevCardProductSerialNum".equals(qName))
			productSerialNum = getStrContents();
		else if ("tsDevCardPcaSerialNum".equals(qName))
			pcaSerialNum = getStrContents();
		else if ("tsDevCardPcaAssemblyNum".equals(qName))
			pcaAssemblyNum = getStrContents();
		else if ("tsDevCardFruNum".equals(qName))
			fruNum = getStrContents();
		else if ("tsDevCardBootStage".equals(qName))
			bootStage = getIntContents();
		else if ("tsDevCardBootStatus".equals(qName))
			bootStatus = getIntContents();
		else if ("tsDevCardEntry".equals(qName)) {
			// A column missing from an entry keeps its clearRow default, 0 or "".
			cards.add(new XmlChassisCard(slotId, operType, adminStatus, operStatus, operCode, result, productSerialNum,
				pcaSerialNum, pcaAssemblyNum, fruNum, bootStage, bootStatus));
			// The reset keeps one row's values from carrying into the next entry.
			clearRow();
		}
	}

	private void clearRow() {
		// Integers default to 0 and strings to "", so an XmlChassisCard never gets a null string
		// from a missing column.
		slotId = operType = adminStatus = operStatus = operCode = result = bootStage = bootStatus = 0;
		productSerialNum = pcaSerialNum = pcaAssemblyNum = fruNum = "";
	}
}
