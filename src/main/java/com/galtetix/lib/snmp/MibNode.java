package com.galtetix.lib.snmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* An object of the MIB: its name, OID, type and how it may be used.  The MIB is a serialized array
* of nodes (mib.dat), loaded once with load() and looked up by name or OID.
* <P>
* mib.dat is written by main() from the MIB text: one object a line,
* <PRE>name oid type access tc range enums index</PRE>
* with '-' for an empty field; type is INTEGER, OCTETS, OID, IpAddress, Counter32, Gauge32,
* Unsigned32, TimeTicks, Counter64 or '-' (a table, entry or group); access is ro, rw, rc (read-create),
* wo or na; range is lo..hi, or size(lo..hi) for a string; enums are label(value),...; index marks an
* index column.  '#' starts a comment.
*/
public class MibNode implements Serializable {

	static final long serialVersionUID = 1L;

	// access codes
	public static final int READ_ONLY = 1;
	public static final int READ_WRITE = 2;
	public static final int WRITE_ONLY = 3;
	public static final int NOT_ACCESSIBLE = 4;
	public static final int READ_CREATE = 5;

	String _name;
	int[] _oid;
	int _type; // BER tag; 71 for Unsigned32 and Gauge32, 0 for a table, entry or group
	int _access;
	String _tcLabel;
	MibEnum[] _enums;
	int _lo, _hi;
	int _maxWidth;
	boolean _isIndex;

	/**
	 * Keyed by name.
	 */
	static Hashtable _Names = new Hashtable();
	/**
	 * Keyed by toKey's string, since int arrays compare by identity as hash keys.
	 */
	static Hashtable _Oids = new Hashtable();

	public static MibNode get(String name) {
		return (MibNode) _Names.get(name);
	}

	public static boolean mibsLoaded() {
		return !_Names.isEmpty();
	}

	/** Reads the nodes of a mib.dat and adds them to the ones already loaded. */
	public static void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		MibNode[] nodes = (MibNode[]) in.readObject();
		for (int i = 0; i < nodes.length; i++) {
			_Names.put(nodes[i]._name, nodes[i]);
			// A node read later replaces any loaded one with the same name or OID.
			_Oids.put(toKey(nodes[i]._oid), nodes[i]);
		}
	}

	/** The OID of "name" or "name.i.j", the instance suffix appended; null for an unknown name. */
	public static int[] parseName(String name) {
		int dot = name.indexOf('.');
		MibNode node = get(dot == -1 ? name : name.substring(0, dot));
		if (node == null)
			return null;
		if (dot == -1)
			return node._oid;
		// E.g. "ifInErrors.65" gives ifInErrors' OID with 65 appended; a non-numeric suffix throws
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(name.substring(dot + 1), ".");
		int[] suffix = new int[st.countTokens()];
		for (int i = 0; i < suffix.length; i++)
			suffix[i] = Integer.parseInt(st.nextToken());
		return new SnmpOID(node._oid, suffix).getValue();
	}

	/** The name of the object an OID belongs to, its instance left off; null when none does. */
	public static String oidToName(int[] oid) {
		// Tries the whole OID, then ever shorter prefixes, so the longest known prefix names it
		// and the instance part drops off.
		for (int len = oid.length; len > 0; len--) {
			MibNode node = (MibNode) _Oids.get(toKey(oid, len));
			if (node != null)
				return node._name;
		}
		return null;
	}

	static String toKey(int[] oid) {
		return toKey(oid, oid.length);
	}

	static String toKey(int[] oid, int len) {
		return new SnmpOID(Arrays.copyOf(oid, len)).toString();
	}

	public String getName() {
		return _name;
	}

	/** The OID without instance; for a column, table.1.column */
	public int[] getOid() {
		return _oid;
	}

	public int getAccess() {
		return _access;
	}

	public boolean isIndex() {
		return _isIndex;
	}

	public String getTCLabel() {
		return _tcLabel;
	}

	/** null when the object has no enumeration */
	public MibEnum[] getEnums() {
		return _enums;
	}

	public int getMaxWidth() {
		return _maxWidth;
	}

	public int getType() {
		return _type;
	}

	public int getLo() {
		return _lo;
	}

	/** 0 when the object has no range */
	public int getHi() {
		return _hi;
	}

	public String toString() {
		return _name + " " + new SnmpOID(_oid);
	}

	static final String[] TYPES = { "-", "INTEGER", "OCTETS", "OID", "IpAddress", "Counter32", "Gauge32",
		"Unsigned32", "TimeTicks", "Counter64" };
	/**
	 * Parallel to TYPES; Gauge32 and Unsigned32 share tag 71.
	 */
	static final int[] TYPE_CODES = { 0, 2, 4, 6, 64, 65, 71, 71, 67, 70 };
	/**
	 * Indices match the access codes: ro is 1, READ_ONLY; rc is 5, READ_CREATE.
	 */
	static final String[] ACCESS = { "-", "ro", "rw", "wo", "na", "rc" };

	/** Parses one line of the MIB text. */
	static MibNode parse(String line) throws IOException {
		StringTokenizer st = new StringTokenizer(line);
		// Fields split on blanks, so no field, the enum list included, may contain one.
		if (st.countTokens() != 8)
			throw new IOException("expected 8 fields");
		MibNode n = new MibNode();
		n._name = st.nextToken();
		StringTokenizer oid = new StringTokenizer(st.nextToken(), ".");
		n._oid = new int[oid.countTokens()];
		for (int i = 0; i < n._oid.length; i++)
			n._oid[i] = Integer.parseInt(oid.nextToken());
		n._type = TYPE_CODES[indexOf(TYPES, st.nextToken(), "type")];
		n._access = indexOf(ACCESS, st.nextToken(), "access");
		String tc = st.nextToken();
		n._tcLabel = tc.equals("-") ? null : tc;
		String range = st.nextToken();
		if (!range.equals("-")) {
			// size(lo..hi) bounds a string's length: only hi is kept, as the maximum width.
			boolean size = range.startsWith("size(");
			if (size)
				range = range.substring(5, range.length() - 1);
			int dots = range.indexOf("..");
			// A range without "..", e.g. "5", sets lo and hi to the same value.
			long lo = Long.parseLong(dots == -1 ? range : range.substring(0, dots));
			long hi = Long.parseLong(dots == -1 ? range : range.substring(dots + 2));
			if (size)
				n._maxWidth = (int) hi;
			else {
				n._lo = (int) lo;
				n._hi = (int) hi;
				// Width of the longer bound as text: -1..100 gives 3.
				n._maxWidth = Math.max(Long.toString(lo).length(), Long.toString(hi).length());
			}
		}
		String enums = st.nextToken();
		if (!enums.equals("-")) {
			StringTokenizer e = new StringTokenizer(enums, ",");
			n._enums = new MibEnum[e.countTokens()];
			for (int i = 0; i < n._enums.length; i++) {
				String en = e.nextToken();
				// Each enum is label(value), e.g. up(1).
				int p = en.indexOf('(');
				n._enums[i] = new MibEnum(en.substring(0, p), Integer.parseInt(en.substring(p + 1, en.length() - 1)));
			}
		}
		String index = st.nextToken();
		if (!index.equals("-") && !index.equals("index"))
			throw new IOException("last field is index or -");
		n._isIndex = index.equals("index");
		return n;
	}

	static int indexOf(String[] list, String s, String what) throws IOException {
		for (int i = 0; i < list.length; i++)
			if (list[i].equals(s))
				return i;
		throw new IOException("unknown " + what + ": " + s);
	}

	/**
	* Writes mib.dat from the MIB text files (*.txt) of a folder:
	* <PRE>MibNode &lt;mibs folder&gt; &lt;mib.dat&gt;</PRE>
	* A repeated name or OID is an error.
	*/
	public static void main(String[] args) throws IOException {
		File[] files = new File(args[0]).listFiles();
		// Sorted so the output order, and which of two duplicates is reported, doesn't depend on
		// the file system.
		Arrays.sort(files);
		Vector nodes = new Vector();
		Hashtable names = new Hashtable(), oids = new Hashtable();
		for (int f = 0; f < files.length; f++) {
			if (!files[f].getName().endsWith(".txt"))
				continue;
			BufferedReader r = new BufferedReader(new FileReader(files[f]));
			String line;
			// Counts every line, blank and comment lines too, so errors point to the file's own
			// line numbers.
			for (int no = 1; (line = r.readLine()) != null; no++) {
				int hash = line.indexOf('#');
				if (hash != -1)
					line = line.substring(0, hash);
				if (line.trim().length() == 0)
					continue;
				String where = files[f].getName() + ":" + no + ": ";
				MibNode n;
				try {
					n = parse(line);
				} catch (Exception ex) {
					// Any parse failure, a bad number or a missing '(' included, is reported with
					// file, line and text.
					throw new IOException(where + ex.getMessage() + ": " + line);
				}
				if (names.put(n._name, n) != null)
					throw new IOException(where + "name defined twice: " + n._name);
				if (oids.put(toKey(n._oid), n) != null)
					throw new IOException(where + "OID defined twice: " + toKey(n._oid));
				nodes.addElement(n);
			}
			r.close();
		}
		MibNode[] array = new MibNode[nodes.size()];
		nodes.copyInto(array);
		File out = new File(args[1]);
		out.getParentFile().mkdirs();
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(out));
		o.writeObject(array);
		o.close();
		System.out.println(array.length + " MIB objects written to " + out);
	}
}
