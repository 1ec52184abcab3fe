package com.renlara.mo.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A request to the chassis's XML interface, sent as GET /fcgi-bin/main?xml_query=&lt;toString()&gt;.
 * Groups and fields are named by their MIB names: a group is a group of scalars (system,
 * tsSrpGlobal) or a table (tsSrpInitiatorTable). Its get and set blocks, in the order added:
 * <PRE>
 * &lt;tsRequest&gt;
 *   &lt;get&gt;&lt;system/&gt;&lt;/get&gt;
 *   &lt;get&gt;&lt;tsDevPortTable&gt;&lt;tsDevPortType&gt;8&lt;/tsDevPortType&gt;&lt;/tsDevPortTable&gt;&lt;/get&gt;
 *   &lt;set&gt;&lt;system&gt;&lt;sysName&gt;lab1&lt;/sysName&gt;&lt;/system&gt;&lt;/set&gt;
 * &lt;/tsRequest&gt;
 * </PRE>
 * A get of a group answers its scalars, a get of a table its rows that have the values of the
 * get's fields (none: all rows). A set of a table row names the row by its index fields.
 * The reply (see MoSaxHandler) holds the values got, in the same elements, a table's rows each in
 * its ...Entry element:
 * <PRE>
 * &lt;tsReply errorCode="0"&gt;
 *   &lt;system&gt;&lt;sysDescr&gt;...&lt;/sysDescr&gt;&lt;sysObjectID&gt;1.3.6.1.4.1.6203.5&lt;/sysObjectID&gt;...&lt;/system&gt;
 *   &lt;tsDevPortTable&gt;&lt;tsDevPortEntry&gt;&lt;tsDevPortIfIndex&gt;129&lt;/tsDevPortIfIndex&gt;...&lt;/tsDevPortEntry&gt;&lt;/tsDevPortTable&gt;
 * &lt;/tsReply&gt;
 * </PRE>
 * Values are written as text: numbers (also enumerations and TimeTicks, in hundredths of a
 * second) in decimal, OIDs and IP addresses dotted, DisplayStrings as they are, other octet
 * strings as hex bytes separated by ':' (AddressId); a set also takes an enumeration's label.
 */
public class TsXmlRequest {

	static final String ROOT = "tsRequest";
	static final String GET = "get";
	static final String SET = "set";

	/** The set blocks one request carries at most */
	public static final int MAX_SET_BLOCKS = 8;

	private List blocks = new ArrayList(); // get and set blocks, in the order added
	/**
	 * Counts set blocks only. Get blocks have no limit.
	 */
	private int numSets;

	public void addGetBlock(TsGetBlock block) {
		blocks.add(block);
	}

	/**
	 * MAX_SET_BLOCKS is not enforced here. Callers test allowsMoreSets after each add, as
	 * executeSets does.
	 */
	public void addSetBlock(TsSetBlock block) {
		blocks.add(block);
		numSets++;
	}

	/** false once the request holds MAX_SET_BLOCKS set blocks */
	public boolean allowsMoreSets() {
		return numSets < MAX_SET_BLOCKS;
	}

	public boolean isEmpty() {
		return blocks.isEmpty();
	}

	/**
	 * Empties the request so it can carry the next batch.
	 */
	public void reset() {
		blocks.clear();
		numSets = 0;
	}

	/** The XML sent */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(ROOT).append('>');
		for (Iterator iter = blocks.iterator(); iter.hasNext();) {
			Object block = iter.next();
			// Blocks come only through addGetBlock and addSetBlock, so anything not a TsGetBlock
			// is a TsSetBlock.
			String kind = block instanceof TsGetBlock ? GET : SET;
			sb.append('<').append(kind).append('>');
			if (block instanceof TsGetBlock)
				((TsGetBlock) block).appendTo(sb);
			else
				((TsSetBlock) block).appendTo(sb);
			sb.append("</").append(kind).append('>');
		}
		sb.append("</").append(ROOT).append('>');
		return sb.toString();
	}

	/** Appends &lt;name&gt;value&lt;/name&gt;, the value escaped */
	static void appendElement(StringBuffer sb, String name, String value) {
		sb.append('<').append(name).append('>');
		// Values appear only as element text, never in attributes, so quotes stay as they are. The
		// name is written unescaped. The value must not be null. Example: a<b & c is written as
		// a&lt;b &amp; c.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else
				sb.append(c);
		}
		sb.append("</").append(name).append('>');
	}
}
