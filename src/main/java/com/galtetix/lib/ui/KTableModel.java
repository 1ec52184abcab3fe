package com.galtetix.lib.ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import com.galtetix.lib.util.Array;
import com.galtetix.lib.util.Sort;
import com.galtetix.lib.util.SortIf;

/**
 * Table model over an Array of rows, each row an Object[] with one slot per column (a row may
 * hold more slots than there are columns). Edited cells are tracked per row object, so they keep
 * their marks when the rows are sorted, until resetChanges or undo.
 */
public class KTableModel extends AbstractTableModel {
	protected String[] _headers = new String[0];
	protected boolean[] _editable;
	protected Array _data = new Array();
	/** row Object[] -> HashMap of Integer column -> value before the first edit */
	Hashtable _changes = new Hashtable();
	/** where paste errors are shown */
	Component _errorComponent;
	boolean _ascending = true;

	public KTableModel() {
	}

	public void setErrorComponent(Component c) {
		_errorComponent = c;
	}

	public void setHeaders(String[] headers) {
		_headers = headers;
		fireTableStructureChanged();
	}

	public String[] getHeaders() {
		return _headers;
	}

	public void setEditable(boolean[] editable) {
		_editable = editable;
	}

	public boolean[] getEditable() {
		return _editable;
	}

	/** The model keeps the Array itself, so later changes to it show after a fire. */
	public void setData(Array rows) {
		_data = rows;
		// The new rows start unmarked.
		_changes.clear();
		fireTableDataChanged();
	}

	public Array getData() {
		return _data;
	}

	public int getColumnCount() {
		return _headers.length;
	}

	public String getColumnName(int col) {
		return _headers[col];
	}

	public int getRowCount() {
		return _data == null ? 0 : _data.size();
	}

	public Object getValueAt(int row, int col) {
		// A row with fewer slots than columns throws here.
		return ((Object[]) _data.elementAt(row))[col];
	}

	/** The class of the first value in the column, so renderers and editors can go by type. */
	public Class getColumnClass(int col) {
		// An empty or all-null column reports Object.
		for (int i = 0; i < getRowCount(); i++) {
			Object v = getValueAt(i, col);
			if (v != null)
				return v.getClass();
		}
		return Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		// Columns past the editable array are read-only; without the array, nothing is editable.
		return _editable != null && col < _editable.length && _editable[col];
	}

	/**
	 * Stores an edit. A value whose text is the cell's current text is no change; one whose text
	 * is the value before the first edit puts that value back and clears the mark.
	 */
	public void setValueAt(Object value, int row, int col) {
		Object[] r = (Object[]) _data.elementAt(row);
		// Compared as text: typing "5" over Integer 5 is no change, and null equals "".
		if (sameText(value, r[col]))
			return;
		Integer key = Integer.valueOf(col);
		HashMap cells = (HashMap) _changes.get(r);
		// The value before the first edit, kept through later edits of the cell.
		Object original = cells != null && cells.containsKey(key) ? cells.get(key) : r[col];
		if (sameText(value, original)) {
			// The original object returns, not the typed text, so its type is kept.
			r[col] = original;
			if (cells != null) {
				cells.remove(key);
				if (cells.isEmpty())
					_changes.remove(r);
			}
		} else {
			r[col] = value;
			if (cells == null) {
				cells = new HashMap();
				_changes.put(r, cells);
			}
			if (!cells.containsKey(key))
				cells.put(key, original);
		}
		fireTableCellUpdated(row, col);
	}

	static boolean sameText(Object a, Object b) {
		String sa = a == null ? "" : a.toString();
		String sb = b == null ? "" : b.toString();
		return sa.equals(sb);
	}

	/** Whether any row still in the data has an edited cell. */
	public boolean isChanged() {
		// Rows removed from _data since their edit no longer count.
		for (Iterator it = _changes.keySet().iterator(); it.hasNext();)
			if (!_data.contains(it.next()))
				it.remove(); // the row was removed from the data
		return !_changes.isEmpty();
	}

	/** Whether the cell was edited since the last reset. */
	public boolean isChanged(int row, int col) {
		HashMap cells = (HashMap) _changes.get(_data.elementAt(row));
		return cells != null && cells.containsKey(Integer.valueOf(col));
	}

	/**
	 * Forgets the edits; with restore the cells get back their values from before the edits.
	 */
	public void resetChanges(boolean restore) {
		if (restore) {
			for (Iterator it = _changes.keySet().iterator(); it.hasNext();) {
				Object[] r = (Object[]) it.next();
				HashMap cells = (HashMap) _changes.get(r);
				for (Iterator c = cells.keySet().iterator(); c.hasNext();) {
					Integer col = (Integer) c.next();
					r[col.intValue()] = cells.get(col);
				}
			}
		}
		_changes.clear();
		// an update of the rows repaints them without clearing the selection
		if (getRowCount() > 0)
			fireTableRowsUpdated(0, getRowCount() - 1);
	}

	/** Puts back the values from before the edits. */
	public void undo() {
		resetChanges(true);
	}

	public boolean isAscending() {
		return _ascending;
	}

	/**
	 * true when first sorts before second in the current direction: numbers by value, anything
	 * else by its text.
	 */
	public boolean compare(Object first, Object second) {
		int c;
		// Numbers compare by double value across types; a number against text compares as text.
		if (first instanceof Number && second instanceof Number)
			c = Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
		else
			c = (first == null ? "" : first.toString()).compareTo(second == null ? "" : second.toString());
		// Equal values give false in both directions.
		return _ascending ? c < 0 : c > 0;
	}

	/** Sorts the rows in place by the column, through compare. */
	void sort(final int col, boolean ascending) {
		_ascending = ascending;
		Sort.quickSort(new SortIf() {
			public Object elementAt(int index) {
				// The sort key is the column value; swap moves whole rows, and their marks move
				// with them.
				return ((Object[]) _data.elementAt(index))[col];
			}

			public void swap(int i, int j) {
				Object row = _data.elementAt(i);
				_data.setElementAt(_data.elementAt(j), i);
				_data.setElementAt(row, j);
			}

			public boolean lt(Object first, Object second) {
				return compare(first, second);
			}
		}, 0, getRowCount() - 1);
		// Any row may have moved, so the whole data is reported as changed.
		fireTableDataChanged();
	}
}
