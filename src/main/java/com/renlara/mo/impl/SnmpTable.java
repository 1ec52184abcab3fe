package com.renlara.mo.impl;

import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpVar;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of an SNMP table as read by a walk. A row is an instance index; rows are numbered from 0
 * in index order, and a cell is looked up by column name and row number.
 */
public class SnmpTable {

	private Vector rows = new Vector(); // int[] indexes, in OID order
	private Hashtable rowKeys = new Hashtable(); // index text -> int[] index
	private Hashtable columns = new Hashtable(); // column name -> Hashtable(index text -> SnmpVar)

	public int getNumRows() {
		return rows.size();
	}

	/** The value of a column in a row, null when the row has none. */
	public SnmpVar get(String column, int row) {
		Hashtable cells = (Hashtable) columns.get(column);
		if (cells == null)
			return null;
		// A row number outside 0 to getNumRows() - 1 makes Vector.elementAt throw.
		return (SnmpVar) cells.get(new SnmpOID((int[]) rows.elementAt(row)).toString());
	}

	/** Sets the value of a column in the row of an index, adding the row if it is new. */
	void put(String column, int[] index, SnmpVar value) {
		// The key is the text form of the index, so the same index read from different columns
		// lands in one row.
		String key = new SnmpOID(index).toString();
		if (!rowKeys.containsKey(key)) {
			int at = rows.size();
			// Scans back from the end. Indexes that arrive in OID order, as in a walk, are
			// appended without shifting anything.
			while (at > 0 && SnmpOID.compare((int[]) rows.elementAt(at - 1), index) > 0)
				at--;
			rows.insertElementAt(index, at);
			rowKeys.put(key, index);
		}
		Hashtable cells = (Hashtable) columns.get(column);
		if (cells == null) {
			cells = new Hashtable();
			columns.put(column, cells);
		}
		cells.put(key, value);
	}
}
