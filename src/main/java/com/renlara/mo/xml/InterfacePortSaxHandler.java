/*
 * Builds the get request for the whole port table and, as a SAX handler over the reply, turns each
 * tsDevPortEntry into an XmlInterfacePort appended to a list. Field elements fill per-row fields
 * as they end. When the entry ends, the port is built from those fields and the fields are reset,
 * so the list fills in reply order.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the ports of a chassis (tsDevPortTable) into XmlInterfacePorts.
 */
public class InterfacePortSaxHandler extends MoSaxHandler {

	private static final String GROUP = "tsDevPortTable";

	private List ports = new ArrayList();

	// the row being read
	private int ifIndex, type;
	private long operSpeed;
	private String name;
	private AddressId wwnn, wwpn;

	/** chassis: the chassis whose ports are read */
	public InterfacePortSaxHandler(XmlChassisManager chassis) {
		// Sets the row defaults before any row is read, so the first entry starts from them too.
		clearRow();
	}

	/** The request that gets the ports */
	public TsXmlRequest createXmlRequest() {
		TsXmlRequest req = new TsXmlRequest();
		req.addGetBlock(new TsGetBlock(GROUP));
		return req;
	}

	/** XmlInterfacePort of each row */
	public List getPorts() {
		return ports;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("tsDevPortIfIndex".equals(qName))
			ifIndex = getIntContents();
		else if ("tsDevPortType".equals(qName))
			type = getIntContents();
		else if ("tsDevPortName".equals(qName))
			name = getStrContents();
		else if ("tsDevPortOperSpeed".equals(qName))
			operSpeed = getLongContents();
		else if ("tsDevPortWwnn".equals(qName))
			wwnn = new AddressId(getStrContents());
		else if ("tsDevPortWwpn".equals(qName))
			wwpn = new AddressId(getStrContents());
		else if ("tsDevPortEntry".equals(qName)) {
			// A row that lacks an element keeps its default from clearRow: 0, an empty name or an
			// empty AddressId.
			ports.add(new XmlInterfacePort(ifIndex, type, name, operSpeed, wwnn, wwpn));
			clearRow();
		}
	}

	private void clearRow() {
		ifIndex = type = 0;
		operSpeed = 0;
		name = "";
		wwnn = wwpn = new AddressId(new byte[0]);
	}
}
