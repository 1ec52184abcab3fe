package com.renlara.subnet.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.mo.impl.SnmpUtil;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the subnet manager caches.
 */
public class SubnetUtil {

	private SubnetUtil() {
	}

	/** The elements of latest that old does not hold, in the order of latest */
	public static Collection getAdded(Collection old, Collection latest) {
		return notIn(latest, old);
	}

	/** The elements of old that latest does not hold, in the order of old */
	public static Collection getRemoved(Collection old, Collection latest) {
		return notIn(old, latest);
	}

	/**
	 * Keeps c's order and its duplicates. Each element costs one contains call on other, so the
	 * cost depends on what kind of collection other is.
	 */
	static Collection notIn(Collection c, Collection other) {
		List result = new ArrayList();
		Iterator i = c.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (!other.contains(o))
				result.add(o);
		}
		return result;
	}

	/**
	 * Walks the subnet manager's tables from the first column of the first of them up to end and
	 * returns each table by the name of its first column; a table without rows is left out.
	 */
	static HashMap readTables(String firstColumn, SnmpOID end, int numColumns, SnmpSession session) throws MoException {
		int numRows = 5;
		try {
			List vars = SnmpUtil.getBulkVars(new SnmpOID(MibNode.get(firstColumn).getOid()), end, numColumns, numRows, session);
			HashMap map = SnmpUtil.mapVars(vars);
			// The caller gets an empty map instead of null; getTable then yields empty tables for
			// missing names.
			return map == null ? new HashMap() : map;
		} catch (SnmpException e) {
			// Only the message of the SnmpException is carried over.
			throw new MoException("Error retrieving " + firstColumn + ": " + e.getMessage());
		}
	}

	/** The table read under the name of its first column, an empty one when it had no rows */
	static SnmpTable getTable(HashMap tables, String firstColumn) {
		SnmpTable table = (SnmpTable) tables.get(firstColumn);
		return table == null ? new SnmpTable() : table;
	}

	/** The OID just after the table of a column: the column's entry sub-id plus one */
	static SnmpOID endOfTable(String column) {
		// The clone keeps the increment off the array that getOid returned.
		int[] oid = (int[]) MibNode.get(column).getOid().clone();
		// The column OID must have at least two sub-ids. For example, an OID ending 7.1.2 (entry
		// 1, column 2) gives 7.2.2, which sorts after every row of that table.
		oid[oid.length - 2]++;
		return new SnmpOID(oid);
	}
}
