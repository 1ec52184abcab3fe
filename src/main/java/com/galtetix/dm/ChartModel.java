package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpCounter64;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.ui.KTableModel;

import java.util.Observable;
import java.util.Vector;

import jclass.chart.ChartDataModel;

/**
 * The data of a ChartDialog: the selected cells of a table, read from its KTableModel on each
 * addRow.
 * - A single selected row or column: one series per cell (per row when several rows, else per
 *   column), and each addRow adds a point at its seconds, so the chart follows the values in time.
 * - Several rows and several columns: one series per row with one point per column, replaced by
 *   the current values on each addRow.
 * - A pie: a single series whose points are the cells, replaced on each addRow.
 * addRow marks the model changed; the caller then sends notifyObservers(update) to the chart.
 */
public class ChartModel extends Observable implements ChartDataModel {
	/** ChartDialog's chart type for a pie */

	protected KTableModel _model;
	protected int[] _rows;
	protected int[] _cols;
	protected boolean _isPie;
	protected boolean _isGrid;
	protected String[] _seriesLabels;
	protected Vector _pointLabels = new Vector(); // String
	protected Vector _xValues = new Vector(); // Double
	protected Vector _points = new Vector(); // double[] with one value per series

	public ChartModel(KTableModel model, int[] rows, int[] cols, int type) {
		_model = model;
		_rows = rows;
		_cols = cols;
		_isPie = type == ChartDialog.PIE;
		// A grid has several rows and several columns. The dialog refuses a pie with this
		// selection, so _isGrid and _isPie do not both hold for its models.
		_isGrid = rows.length > 1 && cols.length > 1;

		if (_isGrid) {
			_seriesLabels = new String[rows.length];
			for (int i = 0; i < rows.length; i++) {
				_seriesLabels[i] = rowName(rows[i]);
			}
			for (int i = 0; i < cols.length; i++) {
				_pointLabels.addElement(header(cols[i]));
				// Grid x values are simply 1 to n, one per selected column; three columns give 1,
				// 2, 3.
				_xValues.addElement(new Double(i + 1));
			}
		} else {
			// Outside a grid, at most one of the two arrays has several entries, so the longer one
			// counts the cells.
			String[] cells = new String[Math.max(rows.length, cols.length)];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = rows.length > 1 ? rowName(rows[i]) : header(cols[i]);
			}
			if (_isPie) {
				// named like the dialog's subtitle
				_seriesLabels = new String[] { rows.length > 1 ? header(cols[0]) : rowName(rows[0]) };
				for (int i = 0; i < cells.length; i++) {
					_pointLabels.addElement(cells[i]);
					_xValues.addElement(new Double(i + 1));
				}
			} else {
				// For a time chart each cell is its own series. The point lists start empty and
				// addRow grows them together.
				_seriesLabels = cells;
			}
		}
	}

	/**
	 * Reads the selected cells. A time chart gets a new point at secs; a grid or a pie gets its
	 * values replaced. chartType is the dialog's current type; the form was fixed by the type the
	 * model was made with, since the dialog never switches a chart to or from a pie.
	 */
	public void addRow(long secs, int chartType) {
		if (_isGrid) {
			// The points are replaced, so a grid shows only the latest reading.
			_points.clear();
			for (int p = 0; p < _cols.length; p++) {
				double[] v = new double[_rows.length];
				for (int s = 0; s < _rows.length; s++) {
					v[s] = getValue(_rows[s], _cols[p]);
				}
				_points.addElement(v);
			}
		} else if (_isPie) {
			_points.clear();
			for (int p = 0; p < _pointLabels.size(); p++) {
				_points.addElement(new double[] { getCell(p) });
			}
		} else {
			double[] v = new double[_seriesLabels.length];
			for (int s = 0; s < v.length; s++) {
				v[s] = getCell(s);
			}
			_points.addElement(v);
			// The values, point label and x value are appended together, so getYSeries finds
			// values for every point.
			_pointLabels.addElement(Long.toString(secs));
			_xValues.addElement(new Double(secs));
		}
		setChanged();
	}

	/** The i-th cell of a single selected row or column. */
	protected double getCell(int i) {
		// This relies on there being no grid: several rows come with a single column.
		return _rows.length > 1 ? getValue(_rows[i], _cols[0]) : getValue(_rows[0], _cols[i]);
	}

	/** A cell as a number; NaN when it is empty or not a number. */
	protected double getValue(int row, int col) {
		Object v = _model.getValueAt(row, col);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		} else if (v instanceof SnmpInt) {
			return ((SnmpInt) v).getValue();
		} else if (v instanceof SnmpUnsignedInt) {
			return ((SnmpUnsignedInt) v).getValue();
		} else if (v instanceof SnmpCounter64) {
			// held as an unsigned long
			long n = ((SnmpCounter64) v).getValue();
			// A negative long is a Counter64 above Long.MAX_VALUE; -2^63 becomes 2^63. Above 2^53
			// the double loses precision.
			return n >= 0 ? n : n + 0x1p64;
		}
		return Double.NaN;
	}

	protected String rowName(int row) {
		return String.valueOf(_model.getValueAt(row, 0));
	}

	protected String header(int col) {
		return _model.getHeaders()[col];
	}

	// ChartDataModel

	public String[] getSeriesLabels() {
		// The labels are cloned so a caller cannot alter them.
		return (String[]) _seriesLabels.clone();
	}

	public String[] getPointLabels() {
		String[] labels = new String[_pointLabels.size()];
		_pointLabels.copyInto(labels);
		return labels;
	}

	public double[] getXValues() {
		double[] x = new double[_xValues.size()];
		for (int p = 0; p < x.length; p++) {
			x[p] = ((Double) _xValues.elementAt(p)).doubleValue();
		}
		return x;
	}

	/** Before the first addRow of a grid or pie, its values are missing (NaN). */
	public double[][] getYSeries() {
		double[][] y = new double[_seriesLabels.length][_pointLabels.size()];
		for (int p = 0; p < _pointLabels.size(); p++) {
			for (int s = 0; s < y.length; s++) {
				// The size test covers grids and pies, whose labels exist before any values do.
				y[s][p] = p < _points.size() ? ((double[]) _points.elementAt(p))[s] : Double.NaN;
			}
		}
		return y;
	}
}
