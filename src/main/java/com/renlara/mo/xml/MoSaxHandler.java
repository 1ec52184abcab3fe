package com.renlara.mo.xml;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply of the XML interface (see TsXmlRequest): its root tsReply tells in its attributes
 * errorCode (0, or missing, when the request succeeded), errorStr (the error's name) and
 * errorMessage. Subclasses read the values they want in endElement, after super.endElement,
 * with the get...Contents methods: the text of the element that ends.
 */
public class MoSaxHandler extends DefaultHandler {

	static final String ROOT = "tsReply";

	/**
	 * Cleared at each startElement. At endElement it therefore holds a leaf element's text, but
	 * for an element with children only the text after the last child.
	 */
	private StringBuffer contents = new StringBuffer();
	private boolean replyRead;
	private int errorCode;
	private String errorStr;
	private String errorMessage;

	public void startDocument() throws SAXException {
		// Reset per document, so one handler can read several replies in turn, as executeSets
		// does.
		replyRead = false;
		errorCode = 0;
		errorStr = null;
		errorMessage = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
		contents.setLength(0);
		if (ROOT.equals(qName)) {
			replyRead = true;
			String code = attributes.getValue("errorCode");
			try {
				// A missing errorCode counts as 0. One that is not a number after trimming fails
				// the parse.
				errorCode = code == null ? 0 : Integer.parseInt(code.trim());
			} catch (NumberFormatException e) {
				throw new SAXException("Bad error code in reply: " + code);
			}
			errorStr = attributes.getValue("errorStr");
			errorMessage = attributes.getValue("errorMessage");
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		contents.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
		// A document with no tsReply element anywhere is refused even though it parsed.
		if (!replyRead)
			throw new SAXException("Not a reply of the XML interface");
	}

	/** 0 when the request succeeded */
	public int getErrorCode() {
		return errorCode;
	}

	/** The name of the error */
	public String getErrorStr() {
		return errorStr;
	}

	/** What the chassis says of the error */
	public String getErrorMessage() {
		if (errorMessage != null && errorMessage.length() > 0)
			return errorMessage;
		// Falls back to the error's name, then to the bare code, e.g. "Error 5".
		return errorStr != null ? errorStr : "Error " + errorCode;
	}

	public String getStrContents() {
		return contents.toString();
	}

	public int getIntContents() {
		// Empty or non-numeric text throws NumberFormatException.
		return Integer.parseInt(contents.toString().trim());
	}

	public long getLongContents() {
		return Long.parseLong(contents.toString().trim());
	}

	/** The time that lies the contents (TimeTicks, hundredths of a second) before now */
	public Date getDateFromElapsedTimeContents() {
		// For example, 360000 ticks are 3600000 ms, so the result is one hour before the call.
		return new Date(System.currentTimeMillis() - getLongContents() * 10);
	}
}
