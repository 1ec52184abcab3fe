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
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
* STAND-IN for a switch chassis (a device, not part of this program): an SNMP v1/v2c agent serving
* the values of a data file of "name.index = value" lines, names resolved through the project's MIB.
* It keeps what is set, creates and destroys rows through RowStatus, answers a set ...Action by
* setting its ...Result to success, and lets sysUpTime tick.
* <PRE>java -cp target/dm.jar stubs.ChassisStandIn [-port 161] [-rd public] [-wr private] [-bind addr] datafile</PRE>
*/
public class ChassisStandIn implements Runnable {

	static final int NO_SUCH_NAME = 2, BAD_VALUE = 3, WRONG_TYPE = 7, NO_CREATION = 11, NOT_WRITABLE = 17;

	final TreeMap _values = new TreeMap(new Comparator() {
		public int compare(Object a, Object b) {
			return SnmpOID.compare(((SnmpOID) a).getValue(), ((SnmpOID) b).getValue());
		}
	});
	final long _start = System.currentTimeMillis();
	String _readCommunity = "public", _writeCommunity = "private";
	DatagramSocket _socket;

	public static void main(String[] args) throws Exception {
		ChassisStandIn c = new ChassisStandIn();
		int port = 161;
		InetAddress bind = InetAddress.getLoopbackAddress();
		String file = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[++i]);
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
			System.err.println("usage: ChassisStandIn [-port N] [-rd C] [-wr C] [-bind addr] datafile");
			System.exit(2);
		}
		c.load(file);
		c.open(port, bind);
		System.out.println("chassis stand-in: " + c._values.size() + " values from " + file + ", SNMP on "
			+ bind.getHostAddress() + ":" + c._socket.getLocalPort());
		c.run();
	}

	public ChassisStandIn() throws IOException, ClassNotFoundException {
		if (!MibNode.mibsLoaded()) {
			InputStream in = ChassisStandIn.class.getResourceAsStream("/com/renlara/dm/mib.dat");
			MibNode.load(new ObjectInputStream(in));
			in.close();
		}
	}

	/** Reads a data file: "name.index = value" a line, '#' comments. */
	public void load(String file) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(file));
		String line;
		for (int no = 1; (line = r.readLine()) != null; no++) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#"))
				continue;
			int eq = t.indexOf('=');
			try {
				String name = t.substring(0, eq).trim();
				int[] oid = MibNode.parseName(name);
				int dot = name.indexOf('.');
				MibNode node = MibNode.get(dot == -1 ? name : name.substring(0, dot));
				_values.put(new SnmpOID(oid), parse(node, t.substring(eq + 1).trim()));
			} catch (Exception ex) {
				throw new IOException(file + ":" + no + ": " + ex + ": " + line);
			}
		}
		r.close();
		// every row holds all the columns of its table: those the file leaves out get their defaults
		Object[] oids = _values.keySet().toArray();
		for (int i = 0; i < oids.length; i++) {
			int[] oid = ((SnmpOID) oids[i]).getValue();
			String name = MibNode.oidToName(oid);
			int[] col = MibNode.get(name).getOid();
			if (oid.length > col.length && !(oid.length == col.length + 1 && oid[col.length] == 0)) {
				int[] entry = new int[col.length - 1];
				System.arraycopy(col, 0, entry, 0, entry.length);
				int[] index = new int[oid.length - col.length];
				System.arraycopy(oid, col.length, index, 0, index.length);
				fillRow(entry, index);
			}
		}
		// sysUpTime ticks from the start; its value is worked out when it is read
		_values.put(new SnmpOID(MibNode.parseName("sysUpTime.0")), new SnmpTimeticks(0));
	}

	/** A value of the node's type from its text: a number or enum label, a dotted OID or address, text or 0x hex bytes. */
	static SnmpVar parse(MibNode node, String text) throws Exception {
		switch (node.getType()) {
			case 2 :
				MibEnum[] enums = node.getEnums();
				if (enums != null)
					for (int i = 0; i < enums.length; i++)
						if (enums[i].getLabel().equals(text))
							return new SnmpInt(enums[i].getValue());
				return new SnmpInt(Integer.parseInt(text));
			case 6 :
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
				if (!_socket.isClosed())
					System.err.println("receive: " + ex);
			}
		}
	}

	/** The encoded response to a request, or null when the community does not allow it. */
	synchronized byte[] answer(SnmpPDU request) throws SnmpException {
		String community = request.getCommunity();
		boolean set = request.getCommand() == -93;
		if (!community.equals(_writeCommunity) && (set || !community.equals(_readCommunity)))
			return null;
		boolean v1 = request.getVersion() == 0;
		Array in = request.getVariables();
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
			for (int i = 0; i < in.size(); i++)
				response.addVar((SnmpVarBind) in.elementAt(i));
		} else if (request.getCommand() == -91) {
			int nonRptr = Math.min(request.getNonRptr(), in.size());
			for (int i = 0; i < nonRptr; i++)
				response.addVar(next(((SnmpVarBind) in.elementAt(i)).getOid()));
			SnmpOID[] last = new SnmpOID[in.size() - nonRptr];
			for (int i = 0; i < last.length; i++)
				last[i] = ((SnmpVarBind) in.elementAt(nonRptr + i)).getOid();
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
				if (v1 && vb.getVar() instanceof SnmpNull && response.getError() == 0)
					response.setError(NO_SUCH_NAME, i + 1);
				response.addVar(vb);
			}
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
				if (request.getCommand() == -91 && vbl.size() > 1)
					vbl.setSize(vbl.size() / 2);
				else {
					response.reset();
					response.setError(1, 0);
				}
			}
		}
		byte[] reply = new byte[out._pos];
		System.arraycopy(out._buf, 0, reply, 0, out._pos);
		return reply;
	}

	SnmpVar value(SnmpOID oid) {
		if (oid.equals(new SnmpOID(MibNode.parseName("sysUpTime.0"))))
			return new SnmpTimeticks((System.currentTimeMillis() - _start) / 10);
		SnmpVar v = (SnmpVar) _values.get(oid);
		if (v != null)
			return v;
		return new SnmpNull(MibNode.oidToName(oid.getValue()) == null ? SnmpNull.NO_SUCH_OBJECT : SnmpNull.NO_SUCH_INSTANCE);
	}

	SnmpVarBind next(SnmpOID oid) {
		Iterator it = _values.tailMap(oid).keySet().iterator();
		while (it.hasNext()) {
			SnmpOID o = (SnmpOID) it.next();
			if (!o.equals(oid))
				return new SnmpVarBind(o, value(o));
		}
		return new SnmpVarBind(oid, new SnmpNull(SnmpNull.END_OF_MIB_VIEW));
	}

	/** Applies a Set; returns 0, or the error status << 16 | the 1-based index of the variable in error. */
	int set(Array vbl) {
		MibNode[] nodes = new MibNode[vbl.size()];
		for (int i = 0; i < vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
			String name = MibNode.oidToName(vb.getOid().getValue());
			MibNode node = name == null ? null : MibNode.get(name);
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
			int[] entry = new int[nodes[i].getOid().length - 1];
			System.arraycopy(nodes[i].getOid(), 0, entry, 0, entry.length);
			int[] index = new int[oid.length - nodes[i].getOid().length];
			System.arraycopy(oid, nodes[i].getOid().length, index, 0, index.length);
			String label = nodes[i].getEnums() == null || !(vb.getVar() instanceof SnmpInt) ? ""
				: MibEnum.getLabel(nodes[i].getEnums(), ((SnmpInt) vb.getVar()).getValue());
			if (label.equals("destroy") || label.equals("invalid")) {
				removeRow(entry, index);
				continue;
			}
			SnmpVar v = vb.getVar();
			if (label.equals("createAndGo") || label.equals("createAndWait")) {
				v = new SnmpInt(label.equals("createAndGo") ? 1 : 2);
				fillRow(entry, index);
			} else if (index.length > 0 && !(index.length == 1 && index[0] == 0) && !_values.containsKey(vb.getOid()))
				fillRow(entry, index);
			_values.put(vb.getOid(), v);
			String name = nodes[i].getName();
			if (name.endsWith("Action")) {
				MibNode result = MibNode.get(name.substring(0, name.length() - 6) + "Result");
				if (result != null)
					_values.put(new SnmpOID(result.getOid(), index), new SnmpInt(success(result)));
			}
		}
		return 0;
	}

	static boolean sameType(MibNode node, SnmpVar v) {
		int t = node.getType() == 71 ? 66 : node.getType();
		return v.getType() == t || t == 66 && v.getType() == 71;
	}

	static int success(MibNode result) {
		MibEnum[] enums = result.getEnums();
		if (enums != null)
			for (int i = 0; i < enums.length; i++)
				if (enums[i].getLabel().equals("success"))
					return enums[i].getValue();
		return 3;
	}

	/** Removes every column of a table row. */
	void removeRow(int[] entry, int[] index) {
		Iterator it = _values.entrySet().iterator();
		while (it.hasNext()) {
			int[] oid = ((SnmpOID) ((Map.Entry) it.next()).getKey()).getValue();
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
	void fillRow(int[] entry, int[] index) {
		int at = 0; // where the next index column's part of the index starts
		for (int col = 1; col < 64; col++) {
			String name = MibNode.oidToName(new SnmpOID(entry, col).getValue());
			MibNode node = name == null ? null : MibNode.get(name);
			if (node == null || node.getOid().length != entry.length + 1)
				continue;
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			SnmpVar v = null;
			if (node.isIndex() && node.getType() == 2 && at < index.length)
				v = new SnmpInt(index[at++]);
			else if (node.isIndex() && node.getType() == 64 && at + 4 <= index.length) {
				byte[] a = new byte[4];
				for (int i = 0; i < 4; i++)
					a[i] = (byte) index[at++];
				v = new SnmpIpAddress(a);
			}
			if (node.getAccess() == MibNode.NOT_ACCESSIBLE || _values.containsKey(oid))
				continue;
			if (v != null) {
				_values.put(oid, v);
				continue;
			}
			switch (node.getType()) {
				case 2 :
					v = new SnmpInt(node.getEnums() != null ? node.getEnums()[0].getValue() : node.getLo());
					break;
				case 6 :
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
}
