package stubs;

import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCounter;
import com.galtetix.lib.snmp.SnmpCounter64;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInputStream;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpNull;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpOutputStream;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;
import com.galtetix.lib.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* STAND-IN for a switch chassis (a device, not part of this program): an SNMP v1/v2c agent serving
* the values of a data file of "name.index = value" lines, names resolved through the project's MIB.
* It keeps what is set, creates and destroys rows through RowStatus, answers a set ...Action by
* setting its ...Result to success, keeps the times of the last configuration save and change and
* of a table's last update (...LastUpdate, with its ...TableSize), works out the WWNs the SRP
* allocator recommends, and lets sysUpTime tick.
* With -httpPort it also serves the chassis's XML interface (XmlStandIn), Basic authentication
* with -user and -password (admin, admin).
* <PRE>java -cp target/dm.jar stubs.ChassisStandIn [-port 161] [-rd public] [-wr private] [-bind addr]
*     [-httpPort 80 [-user admin] [-password admin]] datafile</PRE>
*/
public class ChassisStandIn implements Runnable {

	static final int NO_SUCH_NAME = 2, BAD_VALUE = 3, WRONG_TYPE = 7, NO_CREATION = 11, NOT_WRITABLE = 17;

	/**
	 * Keys are ordered by OID, so tailMap walks instances in SNMP lexical order, as GetNext,
	 * GetBulk and the table scans below need.
	 */
	final TreeMap _values = new TreeMap(new Comparator() {
		public int compare(Object a, Object b) {
			return SnmpOID.compare(((SnmpOID) a).getValue(), ((SnmpOID) b).getValue());
		}
	});
	/** sysUpTime.0, which ticks from _start */
	final SnmpOID _upTime;
	/**
	 * sysUpTime.0 reads (now - _start) / 10, in hundredths of a second.
	 */
	long _start = System.currentTimeMillis();
	String _readCommunity = "public", _writeCommunity = "private";
	DatagramSocket _socket;

	public static void main(String[] args) throws Exception {
		ChassisStandIn c = new ChassisStandIn();
		int port = 161, httpPort = -1;
		String user = "admin", password = "admin";
		// Loopback by default, so only local managers reach the agent unless -bind is given.
		InetAddress bind = InetAddress.getLoopbackAddress();
		String file = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("-httpPort"))
				httpPort = Integer.parseInt(args[++i]);
			else if (args[i].equals("-user"))
				user = args[++i];
			else if (args[i].equals("-password"))
				password = args[++i];
			else if (args[i].equals("-rd"))
				c._readCommunity = args[++i];
			else if (args[i].equals("-wr"))
				c._writeCommunity = args[++i];
			else if (args[i].equals("-bind"))
				bind = InetAddress.getByName(args[++i]);
			else
				file = args[i];
		}
		if (file == null) {
			System.err.println("usage: ChassisStandIn [-port N] [-rd C] [-wr C] [-bind addr] [-httpPort 80 [-user U]"
				+ " [-password P]] datafile");
			System.exit(2);
		}
		c.load(file);
		c.open(port, bind);
		// The port printed is the one bound, so -port 0 shows the free port the system picked.
		System.out.println("chassis stand-in: " + c._values.size() + " values from " + file + ", SNMP on "
			+ bind.getHostAddress() + ":" + c._socket.getLocalPort());
		if (httpPort != -1) {
			XmlStandIn xml = new XmlStandIn(c, user, password);
			xml.open(httpPort, bind);
			System.out.println("XML interface on http://" + bind.getHostAddress() + ":" + xml.getPort() + "/, user " + user);
		}
		// Serves on this thread until the socket is closed.
		c.run();
	}

	public ChassisStandIn() throws IOException, ClassNotFoundException {
		if (!MibNode.mibsLoaded()) {
			InputStream in = ChassisStandIn.class.getResourceAsStream("/com/renlara/dm/mib.dat");
			MibNode.load(new ObjectInputStream(in));
			in.close();
		}
		_upTime = new SnmpOID(MibNode.parseName("sysUpTime.0"));
	}

	/** Reads a data file: "name.index = value" a line, '#' comments. */
	public void load(String file) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(file));
		String line;
		for (int no = 1; (line = r.readLine()) != null; no++) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#"))
				continue;
			// A line without '=' gives -1 here, so substring throws and the line is reported with
			// its file and line number.
			int eq = t.indexOf('=');
			try {
				String name = t.substring(0, eq).trim();
				int[] oid = MibNode.parseName(name);
				int dot = name.indexOf('.');
				// The MIB node is looked up by the name before the first dot; the rest is the
				// instance index.
				MibNode node = MibNode.get(dot == -1 ? name : name.substring(0, dot));
				_values.put(new SnmpOID(oid), parse(node, t.substring(eq + 1).trim()));
			} catch (Exception ex) {
				throw new IOException(file + ":" + no + ": " + ex + ": " + line);
			}
		}
		r.close();
		// every row holds all the columns of its table: those the file leaves out get their defaults
		Object[] oids = _values.keySet().toArray();
		HashSet rows = new HashSet();
		for (int i = 0; i < oids.length; i++) {
			int[] oid = ((SnmpOID) oids[i]).getValue();
			String name = MibNode.oidToName(oid);
			int[] col = MibNode.get(name).getOid();
			// Only table instances are filled, not scalars: the OID goes past the column, and not
			// by a single 0 arc.
			if (oid.length > col.length && !(oid.length == col.length + 1 && oid[col.length] == 0)) {
				// Example: column x.1.3 with index 7 gives entry x.1 and index [7].
				int[] entry = new int[col.length - 1];
				System.arraycopy(col, 0, entry, 0, entry.length);
				int[] index = new int[oid.length - col.length];
				System.arraycopy(oid, col.length, index, 0, index.length);
				// The set makes each row filled once; fillRow keeps the values the file gave.
				if (rows.add(new SnmpOID(entry, index)))
					fillRow(entry, index);
			}
		}
		// sysUpTime ticks from the start, on from the file's sysUpTime.0 if it has one; its value is
		// worked out when it is read
		if (_values.get(_upTime) instanceof SnmpTimeticks)
			_start -= ((SnmpTimeticks) _values.get(_upTime)).getValue() * 10;
		// Kept only so the key is there for GetNext walks; value() works out the real ticks.
		_values.put(_upTime, new SnmpTimeticks(0));
	}

	/** A value of the node's type from its text: a number or enum label, a dotted OID or address, text or 0x hex bytes. */
	static SnmpVar parse(MibNode node, String text) throws Exception {
		switch (node.getType()) {
			case 2 :
				MibEnum e = MibEnum.get(node.getEnums(), text);
				// An enum label is tried first, then a plain number.
				return new SnmpInt(e != null ? e.getValue() : Integer.parseInt(text));
			case 6 :
				// Text starting with a digit is taken as numeric arcs, anything else as a MIB
				// name.
				return new SnmpOID(Character.isDigit(text.charAt(0)) ? dotted(text) : MibNode.parseName(text));
			case 64 :
				return new SnmpIpAddress(text);
			case 65 :
				return new SnmpCounter(Long.parseLong(text));
			case 67 :
				return new SnmpTimeticks(Long.parseLong(text));
			case 70 :
				return new SnmpCounter64(Long.parseLong(text));
			case 71 :
				return new SnmpUnsignedInt(Long.parseLong(text));
			default :
				if (text.startsWith("0x"))
					return new SnmpString(text.length() == 2 ? new byte[0] : StringUtil.toByteArray(text.substring(2), ":"));
				if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
					text = text.substring(1, text.length() - 1);
				return new SnmpString(text);
		}
	}

	static int[] dotted(String text) {
		String[] parts = text.split("\\.");
		int[] oid = new int[parts.length];
		for (int i = 0; i < oid.length; i++)
			oid[i] = (int) Long.parseLong(parts[i]);
		return oid;
	}

	public void open(int port, InetAddress bind) throws IOException {
		_socket = new DatagramSocket(port, bind);
	}

	public int getPort() {
		return _socket.getLocalPort();
	}

	public void close() {
		_socket.close();
	}

	public void run() {
		// One buffer serves every packet; each request is decoded and answered before the next
		// receive reuses it.
		byte[] buf = new byte[65535];
		while (!_socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				_socket.receive(packet);
				SnmpPDU request = new SnmpPDU(new Array());
				request.decode(new SnmpInputStream(packet.getData(), packet.getLength()));
				byte[] reply = answer(request);
				if (reply != null)
					_socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
			} catch (SnmpException ex) {
				System.err.println("bad packet from " + packet.getAddress() + ": " + ex.getMessage());
			} catch (IOException ex) {
				// close() from another thread makes receive throw; that is the normal way out and
				// is not reported.
				if (!_socket.isClosed())
					System.err.println("receive: " + ex);
			}
		}
	}

	/** The encoded response to a request, or null when the community does not allow it. */
	synchronized byte[] answer(SnmpPDU request) throws SnmpException {
		String community = request.getCommunity();
		boolean set = request.getCommand() == -93;
		// The write community may do anything, the read community anything but a Set; any other
		// gets no reply at all.
		if (!community.equals(_writeCommunity) && (set || !community.equals(_readCommunity)))
			return null;
		boolean v1 = request.getVersion() == 0;
		Array in = request.getVariables();
		// -94 is the Response PDU tag; -93 is Set, -91 GetBulk, -95 GetNext, and anything else is
		// answered as a Get.
		SnmpPDU response = new SnmpPDU((byte) -94, new Array());
		response.setVersion(request.getVersion());
		response.setCommunity(community);
		response.setReqid(request.getReqid());
		if (set) {
			int error = set(in);
			// a v1 manager knows badValue and noSuchName for what v2c tells apart
			if (v1 && error >> 16 == WRONG_TYPE)
				error = BAD_VALUE << 16 | error & 0xffff;
			else if (v1 && error != 0)
				error = NO_SUCH_NAME << 16 | error & 0xffff;
			if (error != 0)
				response.setError(error >> 16, error & 0xffff);
			// A Set response carries the request's varbinds back unchanged, with or without an
			// error.
			for (int i = 0; i < in.size(); i++)
				response.addVar((SnmpVarBind) in.elementAt(i));
		} else if (request.getCommand() == -91) {
			// Non-repeaters are capped at the varbind count, so a larger value just makes all of
			// them non-repeaters.
			int nonRptr = Math.min(request.getNonRptr(), in.size());
			for (int i = 0; i < nonRptr; i++)
				response.addVar(next(((SnmpVarBind) in.elementAt(i)).getOid()));
			SnmpOID[] last = new SnmpOID[in.size() - nonRptr];
			for (int i = 0; i < last.length; i++)
				last[i] = ((SnmpVarBind) in.elementAt(nonRptr + i)).getOid();
			// Each repeater continues from the OID it last returned; past the last value next()
			// keeps answering endOfMibView.
			for (int r = 0; r < request.getMaxRptr() && last.length > 0; r++) {
				for (int i = 0; i < last.length; i++) {
					SnmpVarBind vb = next(last[i]);
					response.addVar(vb);
					last[i] = vb.getOid();
				}
			}
		} else {
			for (int i = 0; i < in.size(); i++) {
				SnmpOID oid = ((SnmpVarBind) in.elementAt(i)).getOid();
				SnmpVarBind vb = request.getCommand() == -95 ? next(oid) : new SnmpVarBind(oid, value(oid));
				// Only the first missing variable is reported, with its 1-based index.
				if (v1 && vb.getVar() instanceof SnmpNull && response.getError() == 0)
					response.setError(NO_SUCH_NAME, i + 1);
				response.addVar(vb);
			}
			// A v1 error response carries the request's varbinds, not the partial results.
			if (v1 && response.getError() != 0) {
				response.reset();
				for (int i = 0; i < in.size(); i++)
					response.addVar((SnmpVarBind) in.elementAt(i));
			}
		}
		SnmpOutputStream out = new SnmpOutputStream(10000);
		while (true) {
			try {
				out.reset();
				response.encode(out);
				break;
			} catch (SnmpException ex) {
				// too big: a GetBulk answers fewer repetitions, anything else tooBig
				Array vbl = response.getVariables();
				// Halving until one varbind is left; after that the answer becomes tooBig with no
				// varbinds.
				if (request.getCommand() == -91 && vbl.size() > 1)
					vbl.setSize(vbl.size() / 2);
				else {
					response.reset();
					response.setError(1, 0);
				}
			}
		}
		// Only the encoded bytes are copied out; the stream's buffer is larger.
		byte[] reply = new byte[out._pos];
		System.arraycopy(out._buf, 0, reply, 0, out._pos);
		return reply;
	}

	SnmpVar value(SnmpOID oid) {
		if (oid.equals(_upTime))
			return new SnmpTimeticks((System.currentTimeMillis() - _start) / 10);
		SnmpVar v = (SnmpVar) _values.get(oid);
		if (v != null)
			return v;
		// noSuchObject for an OID the MIB cannot name, noSuchInstance for a known object without
		// this instance.
		return new SnmpNull(MibNode.oidToName(oid.getValue()) == null ? SnmpNull.NO_SUCH_OBJECT : SnmpNull.NO_SUCH_INSTANCE);
	}

	SnmpVarBind next(SnmpOID oid) {
		// tailMap includes the OID itself, which GetNext must skip.
		Iterator it = _values.tailMap(oid).keySet().iterator();
		while (it.hasNext()) {
			SnmpOID o = (SnmpOID) it.next();
			if (!o.equals(oid))
				return new SnmpVarBind(o, value(o));
		}
		// At the end the requested OID is returned with endOfMibView.
		return new SnmpVarBind(oid, new SnmpNull(SnmpNull.END_OF_MIB_VIEW));
	}

	/** Applies a Set; returns 0, or the error status << 16 | the 1-based index of the variable in error. */
	int set(Array vbl) {
		MibNode[] nodes = new MibNode[vbl.size()];
		// All varbinds are checked before any is stored, so a rejected Set changes nothing.
		for (int i = 0; i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			String name = MibNode.oidToName(vb.getOid().getValue());
			MibNode node = name == null ? null : MibNode.get(name);
			// An OID the MIB cannot name, or whose node has type 0, gives noCreation.
			if (node == null || node.getType() == 0)
				return NO_CREATION << 16 | i + 1;
			if (node.getAccess() != MibNode.READ_WRITE && node.getAccess() != MibNode.READ_CREATE
				&& node.getAccess() != MibNode.WRITE_ONLY)
				return NOT_WRITABLE << 16 | i + 1;
			if (vb.getVar() == null || !sameType(node, vb.getVar()))
				return WRONG_TYPE << 16 | i + 1;
			nodes[i] = node;
		}
		for (int i = 0; i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			int[] oid = vb.getOid().getValue();
			// The entry is the column OID without its last arc; the index is what the instance
			// adds after the column.
			int[] entry = new int[nodes[i].getOid().length - 1];
			System.arraycopy(nodes[i].getOid(), 0, entry, 0, entry.length);
			int[] index = new int[oid.length - nodes[i].getOid().length];
			System.arraycopy(oid, nodes[i].getOid().length, index, 0, index.length);
			String label = nodes[i].getEnums() == null || !(vb.getVar() instanceof SnmpInt) ? ""
				: MibEnum.getLabel(nodes[i].getEnums(), ((SnmpInt) vb.getVar()).getValue());
			// Destroying stores nothing for this varbind; the row's columns are all removed.
			if (label.equals("destroy") || label.equals("invalid")) {
				removeRow(entry, index);
				continue;
			}
			SnmpVar v = vb.getVar();
			if (label.equals("createAndGo") || label.equals("createAndWait")) {
				// The row is stored as active (1) for createAndGo and notInService (2) for
				// createAndWait, as RowStatus has it.
				v = new SnmpInt(label.equals("createAndGo") ? 1 : 2);
				fillRow(entry, index);
			} else if (index.length > 0 && !(index.length == 1 && index[0] == 0) && !_values.containsKey(vb.getOid()))
				fillRow(entry, index);
			_values.put(vb.getOid(), v);
			String name = nodes[i].getName();
			if (name.endsWith("Action")) {
				// Drops "Action" (6 characters), e.g. tsFileActionAction gives tsFileActionResult.
				MibNode result = MibNode.get(name.substring(0, name.length() - 6) + "Result");
				if (result != null)
					_values.put(new SnmpOID(result.getOid(), index), new SnmpInt(success(result)));
			}
		}
		// These run after every value is stored, so they see what the same Set wrote; fileAction
		// comes after the success written above and so has the last word on tsFileActionResult.
		srpSet(nodes, vbl);
		fileAction(vbl);
		recordConfigTime(vbl);
		return subnetManagerSet(nodes, vbl);
	}

	/**
	* Keeps when the configuration was last saved and last changed, in sysUpTime ticks, as a chassis
	* does: a save code (saveConfig...) set in tsSysGlobalAction is a save; a Set of anything but
	* tsSysGlobalAction is a change.
	*/
	void recordConfigTime(Array vbl) {
		MibNode action = MibNode.get("tsSysGlobalAction");
		String time = "tsSysGlobalLastChange.0";
		for (int i = 0; i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			// Any varbind in tsSysGlobalAction that is not a save code records nothing; a save
			// code makes the whole Set a save.
			if (SnmpOID.startsWith(action.getOid(), vb.getOid().getValue())) {
				if (!MibEnum.getLabel(action.getEnums(), ((SnmpInt) vb.getVar()).getValue()).startsWith("saveConfig"))
					return;
				time = "tsSysGlobalLastConfigSave.0";
			}
		}
		_values.put(new SnmpOID(MibNode.parseName(time)), value(_upTime));
	}

	static boolean sameType(MibNode node, SnmpVar v) {
		// Nodes of type 66 and 71 accept values of either type.
		int t = node.getType() == 71 ? 66 : node.getType();
		return v.getType() == t || t == 66 && v.getType() == 71;
	}

	static int success(MibNode result) {
		MibEnum e = MibEnum.get(result.getEnums(), "success");
		// 3 when the Result node has no "success" label.
		return e != null ? e.getValue() : 3;
	}

	/** Removes every column of a table row. */
	void removeRow(int[] entry, int[] index) {
		Iterator it = _values.entrySet().iterator();
		while (it.hasNext()) {
			int[] oid = ((SnmpOID) ((Map.Entry) it.next()).getKey()).getValue();
			// Only instances of exactly entry, one column arc and this index, so a longer index
			// sharing a tail is kept.
			if (oid.length == entry.length + 1 + index.length && SnmpOID.startsWith(entry, oid) && endsWith(oid, index))
				it.remove();
		}
	}

	static boolean endsWith(int[] oid, int[] index) {
		for (int i = 0; i < index.length; i++)
			if (oid[oid.length - index.length + i] != index[i])
				return false;
		return true;
	}

	/**
	* Gives a new row a value in each column the MIB lists for its entry: an index column its part of
	* the index (integers and addresses), the others zero, the first enum or empty text.
	*/
	/** The column objects of a table entry, in column order */
	static List columns(int[] entry) {
		List columns = new ArrayList();
		// Columns numbered 64 or more are never found; only direct children of the entry count.
		for (int col = 1; col < 64; col++) {
			String name = MibNode.oidToName(new SnmpOID(entry, col).getValue());
			MibNode node = name == null ? null : MibNode.get(name);
			if (node != null && node.getOid().length == entry.length + 1)
				columns.add(node);
		}
		return columns;
	}

	void fillRow(int[] entry, int[] index) {
		int at = 0; // where the next index column's part of the index starts
		for (Iterator c = columns(entry).iterator(); c.hasNext();) {
			MibNode node = (MibNode) c.next();
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			SnmpVar v = null;
			// Index columns take their values from the index in column order: an integer one arc,
			// an address four arcs, a string as indexOctets gives.
			if (node.isIndex() && node.getType() == 2 && at < index.length)
				v = new SnmpInt(index[at++]);
			else if (node.isIndex() && node.getType() == 64 && at + 4 <= index.length) {
				byte[] a = new byte[4];
				for (int i = 0; i < 4; i++)
					a[i] = (byte) index[at++];
				v = new SnmpIpAddress(a);
			} else if (node.isIndex() && node.getType() == 4 && at < index.length) {
				v = indexOctets(node, index, at);
				at += ((SnmpString) v).getValue().length;
			}
			// The index is consumed before this check, so not-accessible index columns still keep
			// the later ones in line.
			if (node.getAccess() == MibNode.NOT_ACCESSIBLE || _values.containsKey(oid))
				continue;
			if (v != null) {
				_values.put(oid, v);
				continue;
			}
			switch (node.getType()) {
				case 2 :
					// The first enum value, else the node's low bound.
					v = new SnmpInt(node.getEnums() != null ? node.getEnums()[0].getValue() : node.getLo());
					break;
				case 6 :
					// An OID must have at least two arcs, so the default is 0.0.
					v = new SnmpOID(new int[] { 0, 0 });
					break;
				case 64 :
					v = new SnmpIpAddress(new byte[4]);
					break;
				case 65 :
					v = new SnmpCounter(0);
					break;
				case 67 :
					v = new SnmpTimeticks(0);
					break;
				case 70 :
					v = new SnmpCounter64(0);
					break;
				case 71 :
					v = new SnmpUnsignedInt(0);
					break;
				default :
					v = new SnmpString(new byte[0]);
			}
			_values.put(oid, v);
		}
	}

	// The subnet manager of the chassis: the rows it changes itself on a Set

	static final int INCONSISTENT_VALUE = 12;

	/**
	* A subnet manager row created through smConfigStatus gets its prefix, the chassis GUID and its
	* smDbSyncTable row, which goes when the row is destroyed; smNetPartitionConfigAction runs
	* partitionAction.  Returns 0, or an error as set() does.
	*/
	int subnetManagerSet(MibNode[] nodes, Array vbl) {
		MibNode dbPrefix = MibNode.get("smDbSyncSubnetPrefix");
		for (int i = 0; i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			String name = nodes[i].getName();
			if (name.equals("smConfigStatus")) {
				int[] oid = vb.getOid().getValue();
				int[] index = new int[oid.length - nodes[i].getOid().length];
				System.arraycopy(oid, nodes[i].getOid().length, index, 0, index.length);
				int[] dbEntry = new int[dbPrefix.getOid().length - 1];
				System.arraycopy(dbPrefix.getOid(), 0, dbEntry, 0, dbEntry.length);
				int status = ((SnmpInt) vb.getVar()).getValue();
				// RowStatus destroy (6) removes the smDbSyncTable row; createAndGo (4) and
				// createAndWait (5) make it.
				if (status == 6)
					removeRow(dbEntry, index);
				else if (status == 4 || status == 5) {
					// Each index arc becomes one octet of the prefix, e.g. an 8-arc index gives an
					// 8-octet prefix.
					byte[] octets = new byte[index.length];
					for (int k = 0; k < index.length; k++)
						octets[k] = (byte) index[k];
					_values.put(new SnmpOID(MibNode.get("smConfigSubnetPrefix").getOid(), index), new SnmpString(octets));
					Object guid = _values.get(new SnmpOID(MibNode.parseName("tsDevBackplaneChassisGuid.0")));
					if (guid != null)
						_values.put(new SnmpOID(MibNode.get("smConfigGUID").getOid(), index), guid);
					fillRow(dbEntry, index);
					_values.put(new SnmpOID(dbPrefix.getOid(), index), new SnmpString(octets));
				}
			} else if (name.equals("smNetPartitionConfigAction") && !partitionAction(((SnmpInt) vb.getVar()).getValue()))
				return INCONSISTENT_VALUE << 16 | i + 1;
		}
		return 0;
	}

	/**
	* smNetPartitionConfigAction: 2 add partition, 3 delete partition, 4 add member, 5 remove member,
	* 6 update member (its type), for the partition and member the smNetPartitionConfig scalars name.
	* The partition's smNetPartitionTable rows are written anew: its members as 10-octet vector elements
	* (node GUID, port, member type), up to 102 a row, with a new LastChange.  false when the
	* partition or member is missing, or already there for an add.
	*/
	boolean partitionAction(int action) {
		// Action 1 changes nothing and succeeds.
		if (action == 1)
			return true;
		byte[] prefix = partitionConfig("SubnetPrefix"), key = partitionConfig("Key");
		byte[] guid = partitionConfig("MemberNodeGUID");
		SnmpVar port = (SnmpVar) _values.get(new SnmpOID(MibNode.get("smNetPartitionConfigMemberPortNum").getOid(), 0));
		SnmpVar type = (SnmpVar) _values.get(new SnmpOID(MibNode.get("smNetPartitionConfigMemberType").getOid(), 0));
		// Member actions (4 to 6) also need an 8-octet member GUID and integer port and type.
		if (prefix.length != 8 || key.length != 2 || action >= 4
			&& (guid.length != 8 || !(port instanceof SnmpInt) || !(type instanceof SnmpInt)))
			return false;
		// Row indexes are the 8 prefix octets, the 2 key octets, then the row number from 1.
		int[] base = new int[10];
		for (int i = 0; i < 8; i++)
			base[i] = prefix[i] & 0xff;
		base[8] = key[0] & 0xff;
		base[9] = key[1] & 0xff;
		int[] vectorOid = MibNode.get("smNetPartitionVector").getOid();
		int[] entry = new int[vectorOid.length - 1];
		System.arraycopy(vectorOid, 0, entry, 0, entry.length);

		// the partition's rows and members
		List rows = new ArrayList(); // int[] index
		List members = new ArrayList(); // byte[10]
		long lastChange = 0;
		SnmpOID from = new SnmpOID(vectorOid, base);
		Iterator it = _values.tailMap(from).keySet().iterator();
		while (it.hasNext()) {
			int[] oid = ((SnmpOID) it.next()).getValue();
			// Keys are ordered, so the first key past this partition's prefix ends its rows.
			if (!SnmpOID.startsWith(from.getValue(), oid))
				break;
			int[] index = new int[oid.length - vectorOid.length];
			System.arraycopy(oid, vectorOid.length, index, 0, index.length);
			rows.add(index);
			byte[] vec = ((SnmpString) _values.get(new SnmpOID(oid))).getValue();
			int size = ((SnmpInt) _values.get(new SnmpOID(MibNode.get("smNetPartitionVectorSize").getOid(), index))).getValue();
			int elem = ((SnmpInt) _values.get(new SnmpOID(MibNode.get("smNetPartitionVectorElementSize").getOid(), index))).getValue();
			// Only whole elements of at least 10 octets within the vector are read; any extra
			// octets of an element are dropped.
			for (int e = 0; elem >= 10 && e < size && (e + 1) * elem <= vec.length; e++)
				members.add(Arrays.copyOfRange(vec, e * elem, e * elem + 10));
			Object t = _values.get(new SnmpOID(MibNode.get("smNetPartitionLastChange").getOid(), index));
			if (t instanceof SnmpTimeticks)
				lastChange = Math.max(lastChange, ((SnmpTimeticks) t).getValue());
		}
		int found = -1;
		for (int m = 0; action >= 4 && m < members.size(); m++) {
			byte[] e = (byte[]) members.get(m);
			// The port is matched against one unsigned octet, so a port above 255 never matches.
			if (Arrays.equals(Arrays.copyOf(e, 8), guid) && (e[8] & 0xff) == ((SnmpInt) port).getValue())
				found = m;
		}
		boolean applies = false;
		if (action == 2)
			applies = rows.isEmpty();
		else if (action == 3)
			applies = !rows.isEmpty();
		else if (action == 4)
			applies = !rows.isEmpty() && found < 0;
		else if (action == 5 || action == 6)
			applies = found >= 0;
		if (!applies)
			return false;
		if (action == 4) {
			byte[] m = Arrays.copyOf(guid, 10);
			m[8] = (byte) ((SnmpInt) port).getValue();
			m[9] = (byte) ((SnmpInt) type).getValue();
			members.add(m);
		} else if (action == 5)
			members.remove(found);
		else if (action == 6)
			((byte[]) members.get(found))[9] = (byte) ((SnmpInt) type).getValue();
		// All the partition's rows go and are written again from members below.
		for (int r = 0; r < rows.size(); r++)
			removeRow(entry, (int[]) rows.get(r));
		if (action == 3)
			return true;

		// One past the previous LastChange, so it moves on even within one tick.
		long now = Math.max(((SnmpTimeticks) value(_upTime)).getValue(), lastChange + 1);
		// 102 elements of 10 octets fit 1024; 250 members give rows of 102, 102 and 46.
		int perRow = 1024 / 10;
		// r == 0 keeps one row for a partition with no members.
		for (int r = 0; r == 0 || r * perRow < members.size(); r++) {
			int n = Math.min(perRow, members.size() - r * perRow);
			byte[] vec = new byte[n * 10];
			for (int e = 0; e < n; e++)
				System.arraycopy((byte[]) members.get(r * perRow + e), 0, vec, e * 10, 10);
			int[] index = Arrays.copyOf(base, 11);
			index[10] = r + 1;
			SnmpVar[] row = { new SnmpString(prefix), new SnmpString(key), new SnmpInt(r + 1), new SnmpString(vec),
				new SnmpInt(n), new SnmpInt(10), new SnmpTimeticks(now) };
			for (int c = 0; c < row.length; c++)
				_values.put(new SnmpOID(new SnmpOID(entry, c + 1).getValue(), index), row[c]);
		}
		return true;
	}

	/** The octets of an smNetPartitionConfig scalar, none when it has no value */
	byte[] partitionConfig(String column) {
		Object v = _values.get(new SnmpOID(MibNode.get("smNetPartitionConfig" + column).getOid(), 0));
		return v instanceof SnmpString ? ((SnmpString) v).getValue() : new byte[0];
	}

	/**
	* The octets of a string index column from the index at "at" (no length prefix): as many as its
	* largest size (GUIDs and WWNs 8), at most the rest of the index.
	*/
	static SnmpString indexOctets(MibNode node, int[] index, int at) {
		int rest = index.length - at;
		// A node with no maximum width takes the rest of the index.
		byte[] octets = new byte[node.getMaxWidth() > 0 ? Math.min(node.getMaxWidth(), rest) : rest];
		for (int i = 0; i < octets.length; i++)
			octets[i] = (byte) index[at + i];
		return new SnmpString(octets);
	}

	// The SRP side of the chassis: what it changes itself on a Set

	/**
	* A Set in a row of a table that has ...LastUpdate and ...TableSize scalars (tsSrpInitiatorTable:
	* tsSrpInitiatorLastUpdate, tsSrpInitiatorTableSize) moves LastUpdate on to now and counts the
	* rows again; a Set of tsSrpAllocatorAction runs allocate.
	*/
	void srpSet(MibNode[] nodes, Array vbl) {
		for (int i = 0; i < vbl.size(); i++) {
			// Runs before the table check, so the allocation is done whatever the table rows do.
			if (nodes[i].getName().equals("tsSrpAllocatorAction"))
				allocate(((SnmpInt) ((SnmpVarBind) vbl.elementAt(i)).getVar()).getValue());
			int[] col = nodes[i].getOid();
			int[] entry = Arrays.copyOf(col, col.length - 1);
			// From a column OID, one arc less is the entry and two less the table.
			String entryName = MibNode.oidToName(entry), tableName = MibNode.oidToName(Arrays.copyOf(col, col.length - 2));
			if (entryName == null || !entryName.endsWith("Entry") || tableName == null || !tableName.endsWith("Table"))
				continue;
			// Drops "Table" (5 characters): tsSrpInitiatorTable gives tsSrpInitiator.
			String table = tableName.substring(0, tableName.length() - 5);
			MibNode lastUpdate = MibNode.get(table + "LastUpdate"), size = MibNode.get(table + "TableSize");
			if (lastUpdate == null || size == null)
				continue;
			SnmpOID at = new SnmpOID(lastUpdate.getOid(), 0);
			long now = ((SnmpTimeticks) value(_upTime)).getValue();
			if (_values.get(at) instanceof SnmpTimeticks)
				now = Math.max(now, ((SnmpTimeticks) _values.get(at)).getValue() + 1);
			_values.put(at, new SnmpTimeticks(now));
			// the rows: the instances of the first column that has any
			int rows = 0, first = -1;
			Iterator it = _values.tailMap(new SnmpOID(entry)).keySet().iterator();
			while (it.hasNext()) {
				int[] oid = ((SnmpOID) it.next()).getValue();
				// Counting stops when the column arc changes, so rows are the instances of the
				// first column held.
				if (!SnmpOID.startsWith(entry, oid) || first != -1 && oid[entry.length] != first)
					break;
				first = oid[entry.length];
				rows++;
			}
			_values.put(new SnmpOID(size.getOid(), 0), new SnmpInt(rows));
		}
	}

	/**
	* tsSrpAllocatorAction: the chassis works out the WWNN (getWwnn) or the WWPN on the FC port of
	* tsSrpAllocatorIfIndex (getWwpn) for the host port of tsSrpAllocatorGuid and Extension, from
	* the OUI (GUID octets 0-2) and GUID octets 5 and 7 and extension octet 7:
	* WWNN 20:00:oui:g5:g7:e7, WWPN 21:00:oui:g5:(g7+e7):ifIndex.  tsSrpAllocatorResult says failed
	* for a GUID or extension not of 8 octets, or an ifIndex of no FC port.
	*/
	void allocate(int action) {
		MibNode result = MibNode.get("tsSrpAllocatorResult");
		String label = MibEnum.getLabel(MibNode.get("tsSrpAllocatorAction").getEnums(), action);
		Object guidVar = _values.get(new SnmpOID(MibNode.parseName("tsSrpAllocatorGuid.0")));
		Object extVar = _values.get(new SnmpOID(MibNode.parseName("tsSrpAllocatorExtension.0")));
		Object ifIndex = _values.get(new SnmpOID(MibNode.parseName("tsSrpAllocatorIfIndex.0")));
		byte[] guid = guidVar instanceof SnmpString ? ((SnmpString) guidVar).getValue() : new byte[0];
		byte[] ext = extVar instanceof SnmpString ? ((SnmpString) extVar).getValue() : new byte[0];
		// A GUID or extension other than 8 octets fails both actions.
		boolean ok = guid.length == 8 && ext.length == 8;
		if (ok && label.equals("getWwnn"))
			_values.put(new SnmpOID(MibNode.parseName("tsSrpAllocatorRecommendedWwnn.0")), new SnmpString(new byte[] {
				0x20, 0, guid[0], guid[1], guid[2], guid[5], guid[7], ext[7] }));
		else if (label.equals("getWwpn")) {
			Object type = ifIndex instanceof SnmpInt ? _values.get(new SnmpOID(MibNode.get("tsDevPortType").getOid(),
				((SnmpInt) ifIndex).getValue())) : null;
			ok = ok && type instanceof SnmpInt
				&& "fc2GFx".equals(MibEnum.getLabel(MibNode.get("tsDevPortType").getEnums(), ((SnmpInt) type).getValue()));
			// guid[7] + ext[7] wraps at 256, and only the low octet of the ifIndex is kept.
			if (ok)
				_values.put(new SnmpOID(MibNode.parseName("tsSrpAllocatorRecommendedWwpn.0")), new SnmpString(new byte[] {
					0x21, 0, guid[0], guid[1], guid[2], guid[5], (byte) (guid[7] + ext[7]),
					(byte) ((SnmpInt) ifIndex).getValue() }));
		} else if (!label.equals("getWwnn"))
			return;
		_values.put(new SnmpOID(result.getOid(), 0), new SnmpInt(enumValue("tsSrpAllocatorResult", ok ? "success" : "failed")));
	}

	// The files of the chassis: what a file action does to tsFileTable

	/**
	* A set tsFileActionAction copies file tsFileActionSourceName to a new file tsFileActionDestName,
	* deletes file SourceName, or backs the configuration (the writable values held) up to a new file
	* DestName. tsFileActionResult is failure when the source is missing or the new name is empty or
	* taken.
	*/
	void fileAction(Array vbl) {
		MibNode action = MibNode.get("tsFileActionAction");
		for (int i = 0; action != null && i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			if (!SnmpOID.startsWith(action.getOid(), vb.getOid().getValue()))
				continue;
			String what = MibEnum.getLabel(action.getEnums(), ((SnmpInt) vb.getVar()).getValue());
			String destName = fileActionName("tsFileActionDestName.0");
			int source = fileRow(fileActionName("tsFileActionSourceName.0"));
			// Row indexes start at 1, so 0 from fileRow means no such file.
			boolean newName = destName.length() > 0 && fileRow(destName) == 0;
			int[] entry = MibNode.get("tsFileEntry").getOid();
			boolean done = false;
			if (what.equals("delete") && source != 0) {
				removeRow(entry, new int[] { source });
				done = true;
			} else if (what.equals("copy") && source != 0 && newName) {
				int row = newFileRow(entry, destName);
				// A copy takes the source's type and size; the name is the new one.
				_values.put(new SnmpOID(MibNode.get("tsFileType").getOid(), row),
					_values.get(new SnmpOID(MibNode.get("tsFileType").getOid(), source)));
				_values.put(new SnmpOID(MibNode.get("tsFileSize").getOid(), row),
					_values.get(new SnmpOID(MibNode.get("tsFileSize").getOid(), source)));
				done = true;
			} else if (what.equals("backupConfig") && newName) {
				int row = newFileRow(entry, destName);
				_values.put(new SnmpOID(MibNode.get("tsFileType").getOid(), row), new SnmpInt(enumValue("tsFileType", "config")));
				_values.put(new SnmpOID(MibNode.get("tsFileSize").getOid(), row), new SnmpUnsignedInt(configSize()));
				done = true;
			}
			// Written for each action varbind, after the success set() put there.
			_values.put(new SnmpOID(MibNode.parseName("tsFileActionResult.0")),
				new SnmpInt(enumValue("tsFileActionResult", done ? "success" : "failure")));
		}
	}

	/** The text of a file name scalar, "" if it has none. */
	String fileActionName(String instance) {
		Object v = _values.get(new SnmpOID(MibNode.parseName(instance)));
		// Octets are turned into text with the platform's default charset.
		return v instanceof SnmpString ? new String(((SnmpString) v).getValue()) : "";
	}

	/** The index of the tsFileTable row of a file name, 0 if none. */
	int fileRow(String name) {
		int[] column = MibNode.get("tsFileName").getOid();
		Iterator it = _values.tailMap(new SnmpOID(column)).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			int[] oid = ((SnmpOID) e.getKey()).getValue();
			if (!SnmpOID.startsWith(column, oid))
				break;
			// Only name instances with a single index arc are compared.
			if (oid.length == column.length + 1 && new String(((SnmpString) e.getValue()).getValue()).equals(name))
				return oid[column.length];
		}
		return 0;
	}

	/** A new tsFileTable row after the last one, with a file name; returns its index. */
	int newFileRow(int[] entry, String name) {
		int[] column = MibNode.get("tsFileName").getOid();
		int row = 1;
		Iterator it = _values.tailMap(new SnmpOID(column)).keySet().iterator();
		while (it.hasNext()) {
			int[] oid = ((SnmpOID) it.next()).getValue();
			if (!SnmpOID.startsWith(column, oid))
				break;
			// One past the highest index held: rows 1 and 4 give 5, none gives 1.
			row = Math.max(row, oid[column.length] + 1);
		}
		fillRow(entry, new int[] { row });
		_values.put(new SnmpOID(column, row), new SnmpString(name));
		return row;
	}

	/** The size of the configuration as text: an "oid = value" line for each writable value held. */
	int configSize() {
		int size = 0;
		Iterator it = _values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			int[] oid = ((SnmpOID) e.getKey()).getValue();
			String name = MibNode.oidToName(oid);
			MibNode node = name == null ? null : MibNode.get(name);
			// Write-only values are not counted.
			if (node != null && (node.getAccess() == MibNode.READ_WRITE || node.getAccess() == MibNode.READ_CREATE))
				size += (e.getKey() + " = " + e.getValue() + "\n").length();
		}
		return size;
	}

	static int enumValue(String name, String label) {
		MibEnum e = MibEnum.get(MibNode.get(name).getEnums(), label);
		// A missing label throws rather than giving a default.
		if (e == null)
			throw new IllegalArgumentException(name + ": " + label);
		return e.getValue();
	}
}
