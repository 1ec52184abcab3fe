package com.renlara.mo.impl;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.LogicalLunId;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpNull;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.snmp.SnmpVarBindException;
import com.galtetix.lib.util.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * SNMP reads shared by the managed objects: walks of a range of OIDs or of table columns, gets of
 * single instances, and the decoding of port sets and LUN indexes.
 * <P>
 * Walks use GetBulk on a v2c session and GetNext on a v1 session.
 */
public class SnmpUtil {

	/** The most repetitions asked in one GetBulk, so that an answer fits a datagram */
	static final int MAX_REPETITIONS = 50;

	static final int NO_SUCH_NAME = 2;

	static final int[] SYS_UP_TIME_0 = { 1, 3, 6, 1, 2, 1, 1, 3, 0 };

	private SnmpUtil() {
	}

	/**
	* The variables from the first instance after start up to, not including, end: a List of
	* SnmpVarBind in OID order.  numColumns * numRows is the number of variables expected; it only
	* sizes the requests, the walk always goes on to end.
	*/
	public static List getBulkVars(MibNode start, MibNode end, int numColumns, int numRows, SnmpSession session)
		throws SnmpException {
		return getBulkVars(new SnmpOID(start.getOid()), new SnmpOID(end.getOid()), numColumns, numRows, session);
	}

	public static List getBulkVars(SnmpOID start, SnmpOID end, int numColumns, int numRows, SnmpSession session)
		throws SnmpException {
		// With 16 columns and 5 rows this gives 81, capped to 50. Zero rows gives 1, and walkStep
		// then sends a GetNext.
		int reps = Math.max(1, Math.min(numColumns * numRows + 1, MAX_REPETITIONS));
		List vars = new ArrayList();
		SnmpOID last = start;
		while (true) {
			Array vbl = walkStep(new SnmpOID[] { last }, reps, session);
			// The walk also ends when a v1 agent has nothing after last (walkStep returns null).
			if (vbl == null || vbl.size() == 0)
				return vars;
			for (int i = 0; i < vbl.size(); i++) {
				SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(i);
				// A variable at or before last would loop forever, so it ends the walk just like
				// an exception value or reaching end.
				if (isException(vb.getVar())
					|| SnmpOID.compare(vb.getOid().getValue(), end.getValue()) >= 0
					|| SnmpOID.compare(vb.getOid().getValue(), last.getValue()) <= 0)
					return vars;
				vars.add(vb);
				last = vb.getOid();
			}
		}
	}

	/**
	* Groups walked variables (SnmpVarBind) by MIB object: a scalar's name maps to its SnmpVar, and
	* the columns of a table are gathered in one SnmpTable, mapped by the name of the first of its
	* columns in the list.  Variables of unknown objects are left out.  null when nothing is mapped.
	*/
	public static HashMap mapVars(List vars) {
		HashMap map = new HashMap();
		Hashtable tables = new Hashtable(); // entry OID text -> SnmpTable
		for (int i = 0; i < vars.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) vars.get(i);
			int[] oid = vb.getOid().getValue();
			String name = MibNode.oidToName(oid);
			MibNode node = name == null ? null : MibNode.get(name);
			if (node == null || node.getType() == 0)
				continue;
			int[] nodeOid = node.getOid();
			int[] index = new int[oid.length - nodeOid.length];
			System.arraycopy(oid, nodeOid.length, index, 0, index.length);

			// The parent OID is the column OID minus its last arc. Only a parent whose name ends
			// in "Entry" makes the variable a table cell.
			int[] entryOid = new int[nodeOid.length - 1];
			System.arraycopy(nodeOid, 0, entryOid, 0, entryOid.length);
			String entry = MibNode.oidToName(entryOid);
			if (entry != null && entry.endsWith("Entry")) {
				String key = new SnmpOID(entryOid).toString();
				SnmpTable table = (SnmpTable) tables.get(key);
				if (table == null) {
					table = new SnmpTable();
					tables.put(key, table);
					// Only the first column seen is a key. Later columns of the same table are
					// reached through this SnmpTable and have no map entry of their own.
					map.put(name, table);
				}
				table.put(name, index, vb.getVar());
			} else
				map.put(name, vb.getVar());
		}
		return map.isEmpty() ? null : map;
	}

	/**
	* One GET of the instance idx of each node.  The values are in the order of the nodes; a
	* missing instance is an SnmpNull carrying its error (v2c).
	*/
	public static SnmpVar[] getValues(MibNode[] nodes, int[] idx, SnmpSession session) throws SnmpException {
		// The PDU type byte 0xA0, written as a signed byte.
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array(nodes.length));
		for (int i = 0; i < nodes.length; i++)
			pdu.addNull(new SnmpOID(nodes[i].getOid(), idx));
		Array vbl = session.send(pdu).getVariables();
		// The array length comes from the answer, not from nodes.length.
		SnmpVar[] values = new SnmpVar[vbl.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((SnmpVarBind) vbl.elementAt(i)).getVar();
		return values;
	}

	/** The integer value of the instance idx of a MIB object */
	public static int getIntValue(String name, int[] idx, SnmpSession session) throws SnmpException {
		MibNode node = MibNode.get(name);
		if (node == null)
			throw new SnmpException("unknown MIB object: " + name);
		SnmpVar value = getValues(new MibNode[] { node }, idx, session)[0];
		// A missing instance (SnmpNull) is reported as SnmpException, with the value and the name
		// in its message.
		if (!(value instanceof SnmpInt))
			throw new SnmpException(value + ": " + name);
		return ((SnmpInt) value).getValue();
	}

	/**
	* Walks table columns with GetBulk of reps repetitions: [row][column], a row for each index found
	* in any of the columns, in index order, null where a column has no value.
	*/
	public static SnmpVar[][] getBulkTable(MibNode[] columns, int reps, SnmpSession session) throws SnmpException {
		return walkColumns(columns, Math.max(1, Math.min(reps, MAX_REPETITIONS)), session);
	}

	/** Walks table columns with GetNext; the result is as for getBulkTable. */
	public static SnmpVar[][] getTable(MibNode[] columns, SnmpSession session) throws SnmpException {
		return walkColumns(columns, 1, session);
	}

	/** true when the agent answers a GET of sysUpTime.0, even with an error */
	public static boolean checkAlive(SnmpSession session) {
		try {
			session.get(new SnmpOID(SYS_UP_TIME_0));
			return true;
		} catch (SnmpTimeoutException e) {
			return false;
		} catch (SnmpException e) {
			// A nonzero error code means the agent answered, even with an error. Code 0 is a local
			// failure and counts as not alive.
			return e.getSnmpErrCode() != 0;
		}
	}

	/** The index of a tsSrpLuTable row: the octets of the logical id. */
	public static int[] createSnmpIndex(LogicalLunId logicalId) {
		return createSnmpIndex(new byte[][] { logicalId.getValue() });
	}

	/** An index of string parts: their octets one after the other, each unsigned, no lengths. */
	public static int[] createSnmpIndex(byte[][] parts) {
		int length = 0;
		for (int p = 0; p < parts.length; p++)
			length += parts[p].length;
		int[] index = new int[length];
		int at = 0;
		for (int p = 0; p < parts.length; p++)
			for (int i = 0; i < parts[p].length; i++)
				index[at++] = parts[p][i] & 0xff;
		return index;
	}

	/**
	* The ports of a PortSet, in ifIndex order: one bit per ifIndex (card * 64 + port), ifIndex 1
	* being the most significant bit of the first byte, as in a PortList.  Never null.
	*/
	public static InterfacePortId[] toPortIds(byte[] portSet) {
		Vector ports = new Vector();
		for (int i = 0; portSet != null && i < portSet.length; i++)
			for (int bit = 0; bit < 8; bit++)
				if ((portSet[i] & (0x80 >> bit)) != 0)
					ports.addElement(new InterfacePortId(i * 8 + bit + 1));
		InterfacePortId[] ids = new InterfacePortId[ports.size()];
		ports.copyInto(ids);
		return ids;
	}

	/** Walks each column until it leaves its subtree and joins the columns on their indexes. */
	static SnmpVar[][] walkColumns(MibNode[] columns, int reps, SnmpSession session) throws SnmpException {
		SnmpTable table = new SnmpTable();
		SnmpOID[] last = new SnmpOID[columns.length];
		boolean[] done = new boolean[columns.length];
		for (int c = 0; c < columns.length; c++)
			last[c] = new SnmpOID(columns[c].getOid());
		while (true) {
			// the columns still walked
			int n = 0;
			int[] active = new int[columns.length];
			for (int c = 0; c < columns.length; c++)
				if (!done[c])
					active[n++] = c;
			if (n == 0)
				break;
			SnmpOID[] oids = new SnmpOID[n];
			for (int k = 0; k < n; k++)
				oids[k] = last[active[k]];
			Array vbl;
			try {
				vbl = walkStep(oids, reps, session);
			} catch (SnmpVarBindException e) {
				// v1: noSuchName names the column that went past the end of the MIB
				if (e.getSnmpErrCode() != NO_SUCH_NAME || e.getIndex() < 1 || e.getIndex() > oids.length)
					throw e;
				// The error index is 1-based into oids, which hold only the active columns, so it
				// is mapped back through active.
				done[active[e.getIndex() - 1]] = true;
				continue;
			}
			// An empty answer ends every column still being walked.
			if (vbl == null || vbl.size() == 0)
				break;
			// a GetBulk answer holds the repetitions of the requested columns in turn
			for (int k = 0; k < vbl.size(); k++) {
				// With 2 active columns, varbinds 0, 2, 4 belong to active[0] and 1, 3, 5 to
				// active[1].
				int c = active[k % n];
				if (done[c])
					continue;
				SnmpVarBind vb = (SnmpVarBind) vbl.elementAt(k);
				int[] colOid = columns[c].getOid();
				int[] oid = vb.getOid().getValue();
				// Leaving the column's subtree, getting an exception value, or getting an OID that
				// does not increase ends this column only.
				if (isException(vb.getVar()) || oid.length <= colOid.length || !SnmpOID.startsWith(colOid, oid)
					|| SnmpOID.compare(oid, last[c].getValue()) <= 0) {
					done[c] = true;
					continue;
				}
				int[] index = new int[oid.length - colOid.length];
				System.arraycopy(oid, colOid.length, index, 0, index.length);
				table.put(columns[c].getName(), index, vb.getVar());
				last[c] = vb.getOid();
			}
		}
		// There is one row per index found in any column. A column with no value at that index
		// gives null.
		SnmpVar[][] rows = new SnmpVar[table.getNumRows()][columns.length];
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < columns.length; c++)
				rows[r][c] = table.get(columns[c].getName(), r);
		return rows;
	}

	/**
	* Sends one step of a walk from the given OIDs: a GetBulk of reps repetitions on a v2c session
	* when reps > 1, else a GetNext.  null when a v1 agent has nothing after a single OID.
	*/
	static Array walkStep(SnmpOID[] oids, int reps, SnmpSession session) throws SnmpException {
		// Version 0 is SNMPv1, which has no GetBulk, and reps of 1 always gives a GetNext.
		boolean bulk = reps > 1 && session.getVersion() != 0;
		SnmpPDU pdu = new SnmpPDU((byte) (bulk ? -91 : -95), new Array(oids.length));
		if (bulk)
			pdu.setMaxRptr(reps);
		for (int i = 0; i < oids.length; i++)
			pdu.addNull(oids[i]);
		try {
			return session.send(pdu).getVariables();
		} catch (SnmpVarBindException e) {
			// Only a single-OID walk can tell which column ran out. With several OIDs the caller
			// maps the error index itself.
			if (oids.length == 1 && e.getSnmpErrCode() == NO_SUCH_NAME)
				return null;
			throw e;
		}
	}

	/** noSuchObject, noSuchInstance or endOfMibView */
	static boolean isException(SnmpVar var) {
		// An SnmpNull with error 0 is an ordinary null value and does not end a walk.
		return var instanceof SnmpNull && ((SnmpNull) var).getError() != 0;
	}
}
