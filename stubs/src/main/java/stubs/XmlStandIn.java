package stubs;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;
import com.galtetix.lib.util.StringUtil;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* STAND-IN for the XML interface of a switch chassis (a device, not part of this program): an HTTP
* server, Basic authentication, that answers GET / (the login page) and
* GET /fcgi-bin/main?xml_query=&lt;request&gt; from the values of a ChassisStandIn, the same its SNMP
* side serves and sets. A request (the document com.renlara.mo.xml.TsXmlRequest describes) holds
* get and set blocks of groups and fields named by their MIB names:
* <PRE>
* &lt;tsRequest&gt;&lt;get&gt;&lt;system/&gt;&lt;/get&gt;&lt;set&gt;&lt;system&gt;&lt;sysName&gt;lab&lt;/sysName&gt;&lt;/system&gt;&lt;/set&gt;&lt;/tsRequest&gt;
* </PRE>
* A get of a group answers its scalars, a get of a table (...Table) its rows, each in its ...Entry
* element, those with the values the get's fields give; a set of a table writes the row its index
* fields name (one SNMP Set a block). The reply is
* <PRE>
* &lt;tsReply errorCode="0"&gt;&lt;system&gt;&lt;sysDescr&gt;...&lt;/sysDescr&gt;...&lt;/system&gt;&lt;/tsReply&gt;
* </PRE>
* or, at the first block that fails, &lt;tsReply errorCode="N" errorStr="name" errorMessage="text"/&gt;
* with N an SNMP error status. Started by ChassisStandIn's -httpPort option.
*/
public class XmlStandIn implements HttpHandler {

	static final int GEN_ERR = 5;

	final ChassisStandIn _chassis;
	final String _user, _password;
	HttpServer _server;

	/** A request the chassis refuses: an SNMP error status and what it says */
	static class RequestError extends Exception {
		int _status;

		RequestError(int status, String message) {
			super(message);
			_status = status;
		}
	}

	public XmlStandIn(ChassisStandIn chassis, String user, String password) {
		_chassis = chassis;
		_user = user;
		_password = password;
	}

	public void open(int port, InetAddress bind) throws IOException {
		_server = HttpServer.create(new InetSocketAddress(bind, port), 0);
		_server.createContext("/", this).setAuthenticator(new BasicAuthenticator("chassis") {
			public boolean checkCredentials(String user, String password) {
				return _user.equals(user) && _password.equals(password);
			}
		});
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void close() {
		_server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = null;
		String[] params = query == null ? new String[0] : query.split("&");
		for (int i = 0; i < params.length; i++)
			if (params[i].startsWith("xml_query="))
				request = URLDecoder.decode(params[i].substring(10), "UTF-8");
		int status = 200;
		String type = "text/xml; charset=UTF-8", body;
		if (path.equals("/")) {
			// the login page: the chassis's description
			type = "text/html; charset=UTF-8";
			synchronized (_chassis) {
				body = "<html><body>" + escape(text(MibNode.get("sysDescr"), _chassis.value(new SnmpOID(
					MibNode.parseName("sysDescr.0"))))) + "</body></html>";
			}
		} else if (path.equals("/fcgi-bin/main") && request != null)
			body = answer(request);
		else {
			status = 404;
			type = "text/plain";
			body = "not found";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The reply to a request */
	String answer(String request) {
		StringBuffer reply = new StringBuffer();
		try {
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.getBytes("UTF-8")));
			} catch (Exception ex) {
				throw new RequestError(GEN_ERR, "Bad request: " + ex.getMessage());
			}
			if (!doc.getDocumentElement().getTagName().equals("tsRequest"))
				throw new RequestError(GEN_ERR, "Bad request: root " + doc.getDocumentElement().getTagName());
			synchronized (_chassis) {
				for (Iterator it = children(doc.getDocumentElement()).iterator(); it.hasNext();) {
					Element block = (Element) it.next();
					List groups = children(block);
					if (groups.size() != 1 || !block.getTagName().equals("get") && !block.getTagName().equals("set"))
						throw new RequestError(GEN_ERR, "Bad request: block " + block.getTagName());
					Element group = (Element) groups.get(0);
					if (block.getTagName().equals("get"))
						get(group, reply);
					else
						set(group);
				}
			}
		} catch (RequestError ex) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tsReply errorCode=\"" + ex._status + "\" errorStr=\""
				+ SnmpException.toError(ex._status) + "\" errorMessage=\"" + escape(ex.getMessage()).replace("\"", "&quot;") + "\"/>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tsReply errorCode=\"0\">" + reply + "</tsReply>";
	}

	/** Answers a get block: the scalars of a group, or the rows of a table that have the values of its fields. */
	void get(Element group, StringBuffer reply) throws RequestError {
		String name = group.getTagName();
		MibNode node = group(name);
		int[] base = node.getOid();
		boolean table = name.endsWith("Table");
		if (table)
			base = new SnmpOID(base, 1).getValue(); // the entry
		// the values of the subtree: scalars by OID, or the rows by index, each its columns in order
		TreeMap rows = new TreeMap(new Comparator() {
			public int compare(Object a, Object b) {
				return SnmpOID.compare((int[]) a, (int[]) b);
			}
		});
		List scalars = new ArrayList();
		SnmpVarBind vb = _chassis.next(new SnmpOID(base));
		for (; SnmpOID.startsWith(base, vb.getOid().getValue()); vb = _chassis.next(vb.getOid())) {
			int[] oid = vb.getOid().getValue();
			String columnName = MibNode.oidToName(oid);
			MibNode column = columnName == null ? null : MibNode.get(columnName);
			if (column == null || column.getType() == 0)
				continue;
			int[] index = Arrays.copyOfRange(oid, column.getOid().length, oid.length);
			String element = element(column, vb.getVar());
			if (table && column.getOid().length == base.length + 1) {
				if (!rows.containsKey(index))
					rows.put(index, new StringBuffer());
				((StringBuffer) rows.get(index)).append(element);
			} else if (!table && index.length == 1 && index[0] == 0 && !isColumn(column))
				scalars.add(element);
		}
		reply.append('<').append(name).append('>');
		for (Iterator it = scalars.iterator(); it.hasNext();)
			reply.append(it.next());
		String entry = MibNode.oidToName(base);
		for (Iterator it = rows.entrySet().iterator(); it.hasNext();) {
			Map.Entry row = (Map.Entry) it.next();
			if (selected(group, (int[]) row.getKey()))
				reply.append('<').append(entry).append('>').append(row.getValue()).append("</").append(entry).append('>');
		}
		reply.append("</").append(name).append('>');
	}

	/** true when the table row has the values of the get's fields */
	boolean selected(Element group, int[] index) throws RequestError {
		for (Iterator it = children(group).iterator(); it.hasNext();) {
			Element field = (Element) it.next();
			MibNode column = column(group.getTagName(), field.getTagName());
			SnmpVar want = parse(column, field.getTextContent());
			if (!text(column, want).equals(text(column, _chassis.value(new SnmpOID(column.getOid(), index)))))
				return false;
		}
		return true;
	}

	/** Applies a set block as one SNMP Set: the scalars of a group, or the columns of the row its index fields name. */
	void set(Element group) throws RequestError {
		String name = group.getTagName();
		group(name);
		List fields = children(group);
		int[] index = { 0 };
		if (name.endsWith("Table")) {
			// the index: the values of the index columns, in column order
			List parts = new ArrayList();
			int[] entry = new SnmpOID(MibNode.get(name).getOid(), 1).getValue();
			for (Iterator c = ChassisStandIn.columns(entry).iterator(); c.hasNext();) {
				MibNode node = (MibNode) c.next();
				if (!node.isIndex())
					continue;
				String colName = node.getName();
				Element field = find(fields, colName);
				if (field == null)
					throw new RequestError(ChassisStandIn.NO_SUCH_NAME, "The row of " + name + " is not named: no " + colName);
				SnmpVar v = parse(node, field.getTextContent());
				if (v instanceof SnmpInt)
					parts.add(new int[] { ((SnmpInt) v).getValue() });
				else {
					byte[] bytes = v instanceof SnmpString ? ((SnmpString) v).getValue() : ((SnmpIpAddress) v).getValue();
					int[] sub = new int[bytes.length];
					for (int i = 0; i < bytes.length; i++)
						sub[i] = bytes[i] & 0xff;
					parts.add(sub);
				}
			}
			index = new int[0];
			for (int i = 0; i < parts.size(); i++)
				index = new SnmpOID(index, (int[]) parts.get(i)).getValue();
		}
		Array vbl = new Array();
		List names = new ArrayList();
		for (Iterator it = fields.iterator(); it.hasNext();) {
			Element field = (Element) it.next();
			MibNode node = column(name, field.getTagName());
			if (node.isIndex())
				continue;
			vbl.addElement(new SnmpVarBind(new SnmpOID(node.getOid(), index), parse(node, field.getTextContent())));
			names.add(node.getName());
		}
		if (vbl.isEmpty())
			return;
		int error = _chassis.set(vbl);
		if (error != 0) {
			int status = error >> 16;
			throw new RequestError(status, "Cannot set " + names.get((error & 0xffff) - 1) + ": "
				+ SnmpException.toError(status));
		}
	}

	/** The node of a group of scalars or a table */
	static MibNode group(String name) throws RequestError {
		MibNode node = MibNode.get(name);
		if (node == null || node.getType() != 0 || name.endsWith("Entry"))
			throw new RequestError(ChassisStandIn.NO_SUCH_NAME, "Unknown group: " + name);
		return node;
	}

	/** A field of a group: a column of the table, or a scalar of the group */
	static MibNode column(String group, String name) throws RequestError {
		MibNode node = MibNode.get(name);
		int[] base = MibNode.get(group).getOid();
		if (node == null || node.getType() == 0 || !SnmpOID.startsWith(base, node.getOid())
			|| group.endsWith("Table") != isColumn(node))
			throw new RequestError(ChassisStandIn.NO_SUCH_NAME, "Unknown field of " + group + ": " + name);
		return node;
	}

	/** true for a column of a table */
	static boolean isColumn(MibNode node) {
		String parent = MibNode.oidToName(Arrays.copyOf(node.getOid(), node.getOid().length - 1));
		return parent != null && parent.endsWith("Entry");
	}

	/** A value from its text (see TsXmlRequest): a number or enum label, dotted, text or hex bytes */
	static SnmpVar parse(MibNode node, String text) throws RequestError {
		try {
			if (node.getType() == 4)
				return "DisplayString".equals(node.getTCLabel()) ? new SnmpString(text)
					: new SnmpString(StringUtil.toByteArray(text, ":"));
			if ("RowStatus".equals(node.getTCLabel()) && text.equals("create"))
				text = "createAndGo";
			return ChassisStandIn.parse(node, text.trim());
		} catch (Exception ex) {
			throw new RequestError(ChassisStandIn.BAD_VALUE, "Bad value of " + node.getName() + ": " + text);
		}
	}

	/** A value as text: numbers in decimal, text for a DisplayString, other octets as hex bytes separated by ':' */
	static String text(MibNode node, SnmpVar v) {
		if (v instanceof SnmpInt)
			return Integer.toString(((SnmpInt) v).getValue());
		if (v instanceof SnmpUnsignedInt)
			return Long.toString(((SnmpUnsignedInt) v).getValue());
		if (v instanceof SnmpString)
			return "DisplayString".equals(node.getTCLabel()) ? new String(((SnmpString) v).getValue())
				: StringUtil.toHexString(((SnmpString) v).getValue(), ":");
		return v.toString();
	}

	static String element(MibNode node, SnmpVar v) {
		return "<" + node.getName() + ">" + escape(text(node, v)) + "</" + node.getName() + ">";
	}

	static String escape(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else if (c >= 32 || c == '\t' || c == '\n' || c == '\r')
				sb.append(c);
		}
		return sb.toString();
	}

	static List children(Element e) {
		List list = new ArrayList();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add(n);
		return list;
	}

	static Element find(List elements, String name) {
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if (e.getTagName().equals(name))
				return e;
		}
		return null;
	}
}
