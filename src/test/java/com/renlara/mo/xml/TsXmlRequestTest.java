/*
 * Tests how the XML request document is built from get and set blocks, how size limits split sets,
 * and how SAX handlers turn reply documents into rows, cards, global policies and error details.
 * Requests are checked as exact strings, so block order, element nesting and escaping are all
 * fixed by these expectations. Replies are parsed from UTF-8 bytes with the JDK's default SAX
 * parser.
 */
package com.renlara.mo.xml;

import static org.junit.Assert.*;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.impl.SrpGlobalPolicies;
import com.renlara.mo.SrpManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * The request document of get and set blocks, and the handlers reading replies.
 */
public class TsXmlRequestTest {

	@Test
	public void getAndSetBlocksAreEncodedInOrder() {
		TsXmlRequest req = new TsXmlRequest();
		// A new request holds no blocks.
		assertTrue(req.isEmpty());
		TsGetBlock get = new TsGetBlock("tsDevPortTable");
		get.addSelectValue("tsDevPortType", "8");
		req.addGetBlock(get);
		TsSetBlock set = new TsSetBlock("tsSrpInitiatorTable");
		set.addFieldValue("tsSrpInitiatorGuid", new AddressId("00:05:ad:00:00:b3:00:01"));
		set.addFieldValue("tsSrpInitiatorDescription", "disks <A&B>");
		// A null field value produces no element at all; the expected output has no
		// tsSrpInitiatorWwnn.
		set.addFieldValue("tsSrpInitiatorWwnn", null);
		set.addFieldValue("tsSrpInitiatorAction", new Integer(4));
		req.addSetBlock(set);
		req.addGetBlock(new TsGetBlock("system"));
		// Blocks keep the order they were added in, each in its own get or set wrapper. Text is
		// escaped (<, & and > become entities), an AddressId prints as colon-separated hex, and a
		// get with no selects becomes an empty element.
		assertEquals("<tsRequest>"
			+ "<get><tsDevPortTable><tsDevPortType>8</tsDevPortType></tsDevPortTable></get>"
			+ "<set><tsSrpInitiatorTable><tsSrpInitiatorGuid>00:05:ad:00:00:b3:00:01</tsSrpInitiatorGuid>"
			+ "<tsSrpInitiatorDescription>disks &lt;A&amp;B&gt;</tsSrpInitiatorDescription>"
			+ "<tsSrpInitiatorAction>4</tsSrpInitiatorAction></tsSrpInitiatorTable></set>"
			+ "<get><system/></get></tsRequest>", req.toString());
		req.reset();
		assertTrue(req.isEmpty());
		assertEquals("<tsRequest></tsRequest>", req.toString());
	}

	@Test
	public void setsAreSplitIntoBlocksAndRequests() {
		TsSetBlock blk = new TsSetBlock("system");
		// A block accepts exactly MAX_FIELD_VALUES values before moreValuesAllowed turns false.
		for (int i = 0; i < TsSetBlock.MAX_FIELD_VALUES; i++) {
			assertTrue(blk.moreValuesAllowed());
			blk.addFieldValue("field" + i, "v");
		}
		assertFalse(blk.moreValuesAllowed());

		TsXmlRequest req = new TsXmlRequest();
		for (int i = 0; i < TsXmlRequest.MAX_SET_BLOCKS; i++) {
			assertTrue(req.allowsMoreSets());
			// Only the count of set blocks matters here, so the same block is added repeatedly.
			req.addSetBlock(blk);
		}
		assertFalse(req.allowsMoreSets());
		// reset clears the set-block count as well as the content.
		req.reset();
		assertTrue(req.allowsMoreSets());

		// global policies: a policy encoded for the chassis, a switch as a TruthValue
		Map props = new HashMap();
		props.put("tsSrpGlobalDefaultLunPolicy", new Integer(SrpManager.POLICY_UNRESTRICTED));
		props.put("tsSrpGlobalEnable", Boolean.FALSE);
		props.put("other", "left out");
		// Only known global properties are kept, so "other" is dropped and two values remain in
		// one block.
		List blks = XmlGlobalPolicies.createSetBlocks(props);
		assertEquals(1, blks.size());
		Map values = ((TsSetBlock) blks.get(0)).getFieldValues();
		assertEquals(2, values.size());
		req.addSetBlock((TsSetBlock) blks.get(0));
		assertTrue(req.toString(), req.toString().indexOf("<tsSrpGlobalDefaultLunPolicy>2</tsSrpGlobalDefaultLunPolicy>") != -1);
		// Boolean false is written as 2, the SNMP TruthValue for false; the unrestricted policy is
		// also 2.
		assertTrue(req.toString(), req.toString().indexOf("<tsSrpGlobalEnable>2</tsSrpGlobalEnable>") != -1);
	}

	static void parse(String reply, MoSaxHandler handler) throws Exception {
		// Handlers are SAX DefaultHandlers, so each one reads the whole reply in a single pass.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(reply.getBytes("UTF-8")), handler);
	}

	@Test
	public void handlersReadEveryRowOfAReply() throws Exception {
		WwpnSaxHandler wwpns = new WwpnSaxHandler(null);
		parse("<tsReply errorCode=\"0\"><tsSrpInitiatorWwpnTable>"
			+ "<tsSrpInitiatorWwpnEntry><tsSrpInitiatorWwpnGuid>00:05:ad:00:00:b1:00:01</tsSrpInitiatorWwpnGuid>"
			+ "<tsSrpInitiatorWwpnIfIndex>129</tsSrpInitiatorWwpnIfIndex>"
			+ "<tsSrpInitiatorWwpnWwpn>21:00:00:05:ad:03:b1:81</tsSrpInitiatorWwpnWwpn>"
			+ "<tsSrpInitiatorWwpnFcAddress>01:02:00</tsSrpInitiatorWwpnFcAddress></tsSrpInitiatorWwpnEntry>\n"
			+ "<tsSrpInitiatorWwpnEntry><tsSrpInitiatorWwpnGuid>00:05:ad:00:00:b2:00:01</tsSrpInitiatorWwpnGuid>"
			+ "<tsSrpInitiatorWwpnIfIndex>130</tsSrpInitiatorWwpnIfIndex></tsSrpInitiatorWwpnEntry>"
			+ "</tsSrpInitiatorWwpnTable></tsReply>", wwpns);
		// The error code comes from the root element's attribute.
		assertEquals(0, wwpns.getErrorCode());
		WwpnTableEntry[] rows = (WwpnTableEntry[]) wwpns.getWwpns().toArray(new WwpnTableEntry[0]);
		assertEquals(2, rows.length);
		// ifIndex 129 maps to card 2, port 1, and 130 to card 2, port 2.
		assertEquals(new InterfacePortId(2, 1), rows[0].portId);
		assertEquals(new AddressId("21:00:00:05:ad:03:b1:81"), rows[0].wwpn);
		assertEquals(new AddressId("00:05:ad:00:00:b2:00:01"), rows[1].guid);
		assertEquals(new InterfacePortId(2, 2), rows[1].portId);
		// what the second row lacks does not come from the first
		assertEquals(new AddressId(new byte[0]), rows[1].wwpn);

		ChassisCardSaxHandler cards = new ChassisCardSaxHandler(null);
		parse("<tsReply><tsDevCardTable><tsDevCardEntry><tsDevCardSlotId>1</tsDevCardSlotId></tsDevCardEntry>"
			+ "<tsDevCardEntry><tsDevCardSlotId>2</tsDevCardSlotId></tsDevCardEntry></tsDevCardTable></tsReply>", cards);
		assertEquals(2, cards.getCards().size());
		// Cards are listed in document order, so the second entry is slot 2.
		assertEquals(2, ((XmlChassisCard) cards.getCards().get(1)).getSlotId());

		GlobalPoliciesSaxHandler globals = new GlobalPoliciesSaxHandler();
		parse("<tsReply><tsSrpGlobal><tsSrpGlobalEnable>1</tsSrpGlobalEnable>"
			+ "<tsSrpGlobalDefaultLunPolicy>1</tsSrpGlobalDefaultLunPolicy>"
			+ "<tsSrpGlobalDefaultSeqItlMinIoTimeout>60</tsSrpGlobalDefaultSeqItlMinIoTimeout></tsSrpGlobal></tsReply>",
			globals);
		SrpGlobalPolicies policies = globals.getGlobalPolicies();
		// Enable 1 is TruthValue true, and policy 1 decodes as restricted.
		assertTrue(policies.isSrpEnabled());
		assertEquals(SrpManager.POLICY_RESTRICTED, policies.getDefaultLunPolicy());
		assertEquals(60, policies.getDefaultSeqItlMinIoTimeout());
	}

	@Test
	public void theReplyRootTellsOfAnError() throws Exception {
		MoSaxHandler handler = new MoSaxHandler();
		// The three error attributes of the root are exposed as they stand, and the code is parsed
		// as an int.
		parse("<tsReply errorCode=\"17\" errorStr=\"notWritable\" errorMessage=\"Cannot set sysDescr\"/>", handler);
		assertEquals(17, handler.getErrorCode());
		assertEquals("notWritable", handler.getErrorStr());
		assertEquals("Cannot set sysDescr", handler.getErrorMessage());
		// The same handler can be reused; the next reply's root sets the error code again.
		parse("<tsReply errorCode=\"0\"/>", handler);
		assertEquals(0, handler.getErrorCode());
		try {
			// A reply whose root is not tsReply, such as a login page, fails the parse with a
			// SAXException.
			parse("<html><body>login</body></html>", handler);
			fail();
		} catch (org.xml.sax.SAXException e) {
		}
	}
}
