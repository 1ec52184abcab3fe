/*
 * Polls a fixed list of SNMP variables on a Swing timer and shows the results in a table, with
 * optional chart dialogs fed from the same data. build() creates the table model, table and
 * control bar; get() sends a GET whose first varbind is sysUpTime, and processCallback turns each
 * response into per-second rates from the sysUpTime difference before refreshing the table and any
 * visible charts. In single-instance mode each row holds one variable's raw value, cumulative,
 * average, minimum, maximum and last rate; in multiple mode each column is one instance and
 * per-cell statistics live in parallel [variable][instance] arrays that setShowValuesAs copies
 * into the rows. Polling state (_isPolling, _sysUpTime, _cumulativeSecs, _statusTimer) is shared
 * by the callbacks, the reset path and actionPerformed, which handles the timer, both combo boxes
 * and every button.
 */
package com.galtetix.dm;

import com.renlara.lib.ui.TextFileFilter;
import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCounter;
import com.galtetix.lib.snmp.SnmpCounter64;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.DialogUtil;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

// ###################################################################
// GraphTable ...a component for all the graph tables
// ###################################################################

public class GraphTable extends DMPanel implements ActionListener, ListSelectionListener {

	/**
	 * Both update paths treat any delta above this, or any negative delta, as zero, so a counter
	 * wrap or agent restart adds nothing instead of a huge spike.
	 */
	static final long HUGE_DELTA = 10000000000000000L;

	// What data values are shown in the table?
	static final int ABSOLUTEVALUE = 0;
	/**
	 * These codes equal the indices of _ShowValues, so the combo's selected index is used directly
	 * as a show-value code; each is also one less than the matching _Headers column.
	 */
	static final int CUMULATIVE = 1;
	static final int AVERAGE = 2;
	static final int MINIMUM = 3;
	static final int MAXIMUM = 4;
	static final int LASTVALUE = 5;

	/**
	 * Column 0 is the blank row-label column; in single mode columns 1 to 6 map to row[1]..row[6]
	 * as filled by update().
	 */
	static final String[] _Headers = { " ", "AbsoluteValue", "Cumulative", "Average", "Minimum", "Maximum", "LastValue" };
	/**
	 * Parallel to _Headers; entry 0 is null because the label column gets no tooltip.
	 */
	static final String[] _Tooltips = { null, "Counter value", "Total value seen since dialog displayed",
			"Average value (per second)", "Smallest value seen (per second)", "Largest value seen (per second)",
			"Last value seen (per second)" };

	/**
	 * The same names as _Headers without the blank label column, in ABSOLUTEVALUE..LASTVALUE
	 * order.
	 */
	static final String[] _ShowValues = { _Headers[1], _Headers[2], _Headers[3],
			_Headers[4], _Headers[5], _Headers[6] };

	// Number of chart buttons at the start of _ButtonAttr
	static final int NUM_GRAPH_BUTTONS = 4;

	/**
	 * Each entry is icon, label, command; the first character of the command is what getButton is
	 * looked up by and what actionPerformed switches on, and the first NUM_GRAPH_BUTTONS entries
	 * are the chart buttons.
	 */
	protected static final Object _ButtonAttr[][] = { { Util.loadIcon("bitmaps/LineGraph.gif"), "Line Chart", "L" },
			{ Util.loadIcon("bitmaps/AreaGraph.gif"), "Area Chart", "A" }, { Util.loadIcon("bitmaps/BarGraph.gif"), "Bar Chart", "B" },
			{ Util.loadIcon("bitmaps/PieGraph.gif"), "Pie Chart", "P" }, { Util.loadIcon("bitmaps/Save.gif"), "Export Data...", "E" },
			{ Util.loadIcon("bitmaps/Print.gif"), "Print Table...", "p" },
			{ Util.loadIcon("bitmaps/VCRRewind.gif"), "Reset Table Counters", "R" },
			{ Util.loadIcon("bitmaps/reload.gif"), "Refresh", "r" } };
	/**
	 * Parallel to _MSecsIntervals: index 3, "10s", maps to 10000 ms and is the default; index 0,
	 * "None", maps to 0, which turns polling off.
	 */
	static final String _Intervals[] = { "None", "3s", "5s", "10s", "30s", "1m", "5m", "30m", "1h" };
	static final int _MSecsIntervals[] = { 0, 3000, 5000, 10000, 30000, 60000, 300000, 1800000, 3600000 };

	/**
	 * Shown in derived-value modes for cells whose variable is not a counter.
	 */
	static final Integer _Zero = new Integer(0);

	protected KTable _table;
	protected Array _data;
	protected javax.swing.Timer _statusTimer;
	protected boolean _isPolling;
	protected SnmpPDU _pollPDU;
	/**
	 * sysUpTime from the previous response, in hundredths of a second; 0 means no baseline yet, so
	 * the next response only records values and computes no rates.
	 */
	protected long _sysUpTime;
	/**
	 * Seconds between samples summed since the last reset; divisor for every average.
	 */
	protected long _cumulativeSecs;
	protected JComboBox _pollInterval;
	protected JLabel _elapsedTime;
	protected JComboBox _showValuesCombo;
	/**
	 * Current _ShowValues selection, used in multiple mode only.
	 */
	int _showValue = ABSOLUTEVALUE;

	/**
	 * Multiple-mode statistics indexed [variable row][instance column]; _absolutes holds the
	 * previous raw value that each new delta is taken against.
	 */
	SnmpVar _absolutes[][];
	double _cumulatives[][];
	double _lastValues[][];
	double _minimums[][];
	double _maximums[][];
	Array _chartDialogs;
	Date _startTime;

	/**
	 * The content is a scroll pane whose viewport receives the table in buildTable.
	 */
	public GraphTable(String vars[]) {
		super(vars);
		_container = new JScrollPane();
	}

	/*
	 * Because of the multiple top level frames, we can't count on the base class's dispose() method to close all the frames.
	 */
	public void dispose() {
		// Only visible charts are disposed; clearing the list afterwards also stops updateAll from
		// feeding them.
		if (_chartDialogs == null) {
			return;
		}

		for (int i = 0; i < _chartDialogs.size(); i++) {
			ChartDialog d = (ChartDialog) _chartDialogs.elementAt(i);
			if (d.isVisible()) {
				d.dispose();
			}
		}
		_chartDialogs.clear();
	}

	protected boolean isBuilt() {
		return _table != null;
	}

	/**
	 * The table must exist before packTable sizes it and before the parent repacks around this
	 * panel.
	 */
	protected void build() throws SnmpException {
		buildTable();
		buildButtons();
		packTable(_table);
		_parent.repack(this);
	}

	protected void buildButtons() {
		super.buildButtons();

		// The graph buttons are disabled
		for (int i = 0; i < NUM_GRAPH_BUTTONS; i++) {
			// Chart buttons stay disabled until valueChanged sees a selected row.
			AbstractButton b = getButton(((String) _ButtonAttr[i][2]).charAt(0));
			if (b != null) {
				b.setEnabled(false);
			}
		}

		// The value selector is needed only in multiple mode, because single mode shows every
		// value column at once.
		buildInterval();
		if (_parent._isMultiple) {
			buildShowValues();
		}
		buildElapsTime();
	}

	protected void buildInterval() {
		_pollInterval = new JComboBox(_Intervals);
		_pollInterval.setToolTipText("Polling Interval");
		_pollInterval.setSelectedIndex(3); // default 10 seconds
		getButton('r').setEnabled(false); // no one-shot refresh while polling
		_pollInterval.addActionListener(this);
		_buttonPanel.add(_pollInterval);
	}

	protected void buildElapsTime() {
		_elapsedTime = new JLabel(formatTime(0));
		_buttonPanel.add(_elapsedTime);
		// Baseline for the elapsed-time label; processCallback subtracts it from the current time.
		_startTime = new Date();
		_elapsedTime.setToolTipText("started at " + TrapLog.getDateFormat().format(_startTime));
	}

	protected void buildShowValues() {
		_showValuesCombo = new JComboBox(_ShowValues);
		_showValuesCombo.setToolTipText("Column Data");
		_showValuesCombo.setSelectedIndex(0);
		getButton('R').setEnabled(false); // can't reset the table counters while displaying absolute values
		_showValuesCombo.addActionListener(this);
		_buttonPanel.add(_showValuesCombo);
	}

	protected void buildTable() throws SnmpException {
		// _data must exist before buildTableModel fills it with one row per variable.
		_data = new Array(_vars.length);
		KTableModel model = buildTableModel();

		_table = createTable(model);

		if (_parent._isMultiple) {
			// don't set tooltips for multiple instances tables because it's not obvious what is the instance row. We would have to
			// create tooltips for _every_ interface.
		} else {
			try {
				// JTable.getColumn throws IllegalArgumentException for an unknown header, which is
				// swallowed so the table is still shown without tooltips.
				addTooltips();
			} catch (IllegalArgumentException ex) {
			}
		}

		JScrollPane sp = (JScrollPane) _container;
		sp.setViewportView(_table);
	}

	protected KTable createTable(KTableModel model) {
		// Cell selection with multiple intervals lets the user pick several rows to chart; the
		// selection listener drives the chart buttons.
		KTable t = new KTable(model);
		t.setCellSelectionEnabled(true);
		t.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		t.getTableHeader().setReorderingAllowed(false);
		ListSelectionModel selectionModel = t.getSelectionModel();
		selectionModel.addListSelectionListener(this);

		// right-justify columns for numeric SNMP types
		DefaultSnmpNumberRenderer rightAlignedLabel = new DefaultSnmpNumberRenderer(this);
		rightAlignedLabel.setHorizontalAlignment(JLabel.RIGHT);
		t.setDefaultRenderer(SnmpInt.class, rightAlignedLabel);
		t.setDefaultRenderer(SnmpUnsignedInt.class, rightAlignedLabel);
		t.setDefaultRenderer(SnmpCounter64.class, rightAlignedLabel);

		return t;
	}

	protected void addTooltips() throws IllegalArgumentException {
		// Starts at 1 to skip the label column; header renderers that are absent are skipped.
		for (int i = 1; i < _Headers.length; i++) {
			TableColumn col = _table.getColumn(_Headers[i]);
			if (col != null) {
				DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) col.getHeaderRenderer();
				if (renderer != null) {
					renderer.setToolTipText(_Tooltips[i]);
				}
			}
		}
	}

	/**
	 * In both modes row[0] is the trimmed variable name and the MibNode looked up here supplies
	 * the OIDs that buildPollPDU requests. In multiple mode the instance count is headers.length -
	 * 1 and the statistic arrays are sized [variables][instances].
	 */
	protected KTableModel buildTableModel() throws SnmpException {
		KTableModel model = new KTableModel();
		model.setErrorComponent(_parent);
		_mibNodes = new MibNode[_vars.length];

		if (_parent._isMultiple) {
			String[] headers = getMultipleTableHeaders();
			model.setHeaders(headers);
			// Rows are MIB objects
			for (int i = 0; i < _vars.length; i++) {
				Object row[] = new Object[headers.length];
				row[0] = trim(_vars[i]);
				_data.addElement(row);

				_mibNodes[i] = MibNode.get(_vars[i]);
			}
			int numIndeces = headers.length - 1;
			_absolutes = new SnmpVar[_vars.length][numIndeces];
			_cumulatives = new double[_vars.length][numIndeces]; // init to zero
			_minimums = new double[_vars.length][numIndeces];
			for (int i = 0; i < _vars.length; i++) {
				for (int j = 0; j < numIndeces; j++) {
					// 1E16 equals HUGE_DELTA, above any rate that survives its check, so the first
					// real rate replaces it.
					_minimums[i][j] = 1E16;
				}
			}
			_maximums = new double[_vars.length][numIndeces]; // init to zero
			_lastValues = new double[_vars.length][numIndeces]; // init to zero
		} else {
			model.setHeaders(_Headers);
			// Rows are MIB objects
			for (int i = 0; i < _vars.length; i++) {
				Object row[] = new Object[_Headers.length];
				row[0] = trim(_vars[i]);
				_data.addElement(row);

				_mibNodes[i] = MibNode.get(_vars[i]);
			}
		}

		model.setData(_data);

		return model;
	}

	protected String[] getMultipleTableHeaders() {
		// One column per entry of getMultipleIndeces, each an int[] whose first element is the
		// instance number; indices [3] and [7] give { " ", "3", "7" }, or port names when the
		// parent is a multiple-port view.
		String[] headers = new String[getMultipleIndeces().size() + 1];
		headers[0] = " ";
		for (int i = 1; i < headers.length; i++) {
			int rowIndex = ((int[]) getMultipleIndeces().elementAt(i - 1))[0];

			if (_parent._isMultiplePort) {
				headers[i] = "Port " + Discover.getRoot().ifIndexToName(rowIndex);
			} else {
				headers[i] = Integer.toString(rowIndex);
			}
		}
		return headers;
	}

	/**
	 * sysUpTime.0 is always varbind 0; in multiple mode the rest run variable-major, so 2
	 * variables by 3 instances give v0i0, v0i1, v0i2, v1i0, v1i1, v1i2, the same order
	 * multipleCallback walks with k.
	 */
	protected Array buildPollPDU() {
		// one slot for sysUpTime
		Array pollVbl = new Array(_vars.length + 1);
		pollVbl.addElement(new SnmpVarBind(new SnmpOID(MibNode.get("sysUpTime").getOid(), 0)));

		if (_parent._isMultiple) {
			for (int j = 0; j < _vars.length; j++) {
				for (int i = 0; i < getMultipleIndeces().size(); i++) {
					pollVbl.addElement(new SnmpVarBind(new SnmpOID(_mibNodes[j].getOid(), getMultipleIndex(i))));
				}
			}
		} else {
			for (int i = 0; i < _vars.length; i++) {
				pollVbl.addElement(new SnmpVarBind(new SnmpOID(_mibNodes[i].getOid(), getIndex())));
			}
		}
		return pollVbl;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Shared by all four chart buttons, which need at least one selected row.
		boolean selected = _table.getSelectedRowCount() > 0;
		// Enable/disable graph buttons based on whether some rows are selected.
		for (int i = 0; i < NUM_GRAPH_BUTTONS; i++) {
			AbstractButton b = getButton(((String) _ButtonAttr[i][2]).charAt(0));
			if (b != null) {
				b.setEnabled(selected);
			}
		}
	}

	/*
	 * Called when the table's instance values change.
	 */
	protected void setIndex(int[] index) {
		// A new instance makes the old samples meaningless, so polling pauses, the statistics
		// reset, and dropping _pollPDU makes resume rebuild it with the new index; nothing is done
		// before get() has created the timer.
		_index = index;

		if (_statusTimer != null) {
			pause();
			resetTable();
			_pollPDU = null;
		}
	}

	// ###############################################################
	// Callbacks
	// ###############################################################

	protected void get() {
		// The timer is created once and does not repeat; processCallback restarts it after each
		// response, so a new request is sent only after the previous one is answered.
		if (_statusTimer == null) {
			_statusTimer = new javax.swing.Timer(10000, this);
			_statusTimer.setRepeats(false);
		}

		_pollPDU = new SnmpPDU((byte) -96, buildPollPDU()); // GET request
		try {
			_isPolling = true;
			getSession().send(_pollPDU, this);
		} catch (SnmpException ex) {
			showSnmpError(ex);
		}
		// Started even when the send fails, so the next tick retries while _isPolling is set.
		_statusTimer.start();
	}

	protected void showSnmpError(SnmpException ex) {
		// An encode-buffer overflow means the request had too many varbinds, so it is shown as too
		// many ports or elements.
		if (ex.getMessage().startsWith("encode buffer ov")) {
			String what = _parent._isMultiplePort ? "ports" : "elements";
			setErrorStatus("Too many " + what + " to poll");
		} else {
			setErrorStatus(ex.getMessage());
		}
	}

	protected void pause() {
		if (_statusTimer != null) {
			_statusTimer.stop();
		}
		_isPolling = false;
	}

	/**
	 * Rebuilds the PDU if setIndex discarded it; polling resumes only when the selected interval
	 * is above zero.
	 */
	protected void resume() {
		((AbstractTableModel) _table.getModel()).fireTableDataChanged();

		if (_pollPDU == null) {
			_pollPDU = new SnmpPDU((byte) -96, buildPollPDU()); // GET request
		}

		int mSecs = _MSecsIntervals[_pollInterval.getSelectedIndex()];
		_isPolling = mSecs > 0;
		if (_isPolling) {
			_statusTimer.start();
		}
	}

	protected void processCallback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
		if (_parent == null) {
			return; // in the middle of disposing all contexts
		}

		if (timedOut) {
			setErrorStatus("timeout at " + TrapLog.getDateFormat().format(new Date()));
		} else {
			if (pdu.getError() != 0) {
				String msg = SnmpException.toError(pdu.getError());
				if (pdu.getErrorIndex() > 0) {
					// The agent's error index is 1-based, hence the -1 into the varbind list.
					msg += ": " + ((SnmpVarBind) pdu.getVariables().elementAt(pdu.getErrorIndex() - 1)).getOid();
				}
				// Disable polling
				disablePolling();
				Util.errorMessage(_parent, msg);
				return;
			}

			// display elapsed minutes and seconds
			Date currentTime = new Date();
			long time = currentTime.getTime() - _startTime.getTime();
			if (_elapsedTime != null) {
				_elapsedTime.setText(formatTime(time));
			}

			setStatus(" ");

			// Varbind 0 is sysUpTime because buildPollPDU always puts it first.
			long upTime = ((SnmpTimeticks) pdu.getVar(0)).getValue();
			// Ticks are hundredths of a second: 122456 then 123456 is 1000 ticks, an interval of
			// 10 seconds. On the first response the value is meaningless, but no rate is computed
			// while _sysUpTime is 0.
			int interval = ((int) (upTime - _sysUpTime)) / 100; // convert to seconds
			if (_sysUpTime > 0) {
				_cumulativeSecs += (upTime - _sysUpTime) / 100;
			}

			// update the table
			if (_parent._isMultiple) {
				multipleCallback(pdu, interval);
				setShowValuesAs(_showValue);

			} else {
				update(pdu, interval);
			}

			updateAll(upTime);

			// use a short initial delay until we have a value in _sysUpTime.
			if (_sysUpTime == 0) {
				// A 2-second first delay gets the second sample, and so the first rates, sooner.
				_statusTimer.setInitialDelay(2000);
			} else {
				// Once a baseline exists, restart waits a full polling interval.
				_statusTimer.setInitialDelay(_statusTimer.getDelay());
			}

			// Stored only after the updates, which test the old value to decide whether a baseline
			// exists.
			_sysUpTime = upTime;
		}

		// When not polling (a one-shot refresh) the table is repainted here because no later tick
		// will do it.
		if (_isPolling) {
			_statusTimer.restart();
		} else {
			_table.getTableHeader().resizeAndRepaint();
			((KTableModel) _table.getModel()).fireTableDataChanged();
		}
	}

	/**
	 * k follows the varbind order built by buildPollPDU. Rates are computed only for Counter and
	 * Counter64 cells once a baseline exists, while _absolutes is always updated so the next delta
	 * has a base. Example: previous 1000, current 1600, interval 10 gives a last value of 60 per
	 * second and adds 600 to the cumulative.
	 */
	protected void multipleCallback(SnmpPDU pdu, int interval) {
		int k = 1; // skip the first variable because it is sysUpTime
		for (int j = 0; j < _vars.length; j++) {
			Object row[] = (Object[]) _data.elementAt(j);
			for (int i = 0, max = getMultipleIndeces().size(); i < max; i++) {

				SnmpVar v = pdu.getVar(k);
				// 65 = Counter, 70 = Counter64
				if (((v.getType() == 65) || (v.getType() == 70)) && (_sysUpTime > 0)) {
					double diff;
					if (v.getType() == 65) {
						diff = ((SnmpCounter) v).getDelta((SnmpCounter) _absolutes[j][i]);
					} else {
						diff = ((SnmpCounter64) v).getDelta((SnmpCounter64) _absolutes[j][i]);
					}

					// this is a safety check. The HUGE_DELTA value is really a
					// wild guess at the largest legitimate change to a counter we would expect.
					// Do the same for negative numbers.
					if ((diff > HUGE_DELTA) || (diff < 0)) {
						diff = 0;
					}

					_lastValues[j][i] = diff / interval;

					_cumulatives[j][i] += diff;

					// Save min/max counters. Don't show 0 min when the counters haven't started yet.
					if (_lastValues[j][i] < _minimums[j][i]) {
						_minimums[j][i] = _lastValues[j][i];
					}

					if (_lastValues[j][i] > _maximums[j][i]) {
						_maximums[j][i] = _lastValues[j][i];
					}
				}

				_absolutes[j][i] = v;
				k++;
			}
		}
	}

	/**
	 * Varbind r fills row r - 1, and row[1] still holds the previous raw value, which is the delta
	 * base until it is overwritten at the end. Non-counter values only replace row[1]. For
	 * counters, diff 600 over 10 seconds sets column 6 to 60, adds 600 to column 2, and column 3
	 * divides the total by _cumulativeSecs, already advanced for this sample.
	 */
	protected void update(SnmpPDU pdu, int interval) {
		/* go through the local database and refresh it */
		for (int r = 1; r < pdu.getVariables().size(); r++) {
			SnmpVar v = pdu.getVar(r);

			Object row[] = (Object[]) _data.elementAt(r - 1);

			if (_sysUpTime > 0) {
				double diff;
				// 65 = Counter, 70 = Counter64
				if (v.getType() == 65) {
					diff = ((SnmpCounter) v).getDelta((SnmpCounter) row[1]);
				} else if (v.getType() == 70) {
					diff = ((SnmpCounter64) v).getDelta((SnmpCounter64) row[1]);
				} else {
					// update the real value at the end...
					row[1] = v;
					continue;
				}

				// this is a safety check. The HUGE_DELTA value is really a wild
				// guess at the largest legitimate change to a counter we would expect.
				// Consider any negative diff as coming from the same bad counter data.
				if (diff > HUGE_DELTA || diff < 0) {
					diff = 0;
				}

				double cumulative = diff;
				if (row[2] != null) {
					cumulative += ((Double) row[2]).doubleValue();
				}
				row[2] = new Double(cumulative);
				row[3] = new Double(cumulative / _cumulativeSecs);

				double diff1 = diff / interval;

				// Initialize the min column
				if (row[4] == null || diff1 < ((Double) row[4]).doubleValue()) {
					row[4] = new Double(diff1);
				}

				if (row[5] == null || diff1 > ((Double) row[5]).doubleValue()) {
					row[5] = new Double(diff1);
				}

				row[6] = new Double(diff1);
			}

			row[1] = v;
		}
	}

	/**
	 * Cumulative and maximum go to zero; in multiple mode the minimum restarts at the last rate,
	 * in single mode it becomes null so the next sample sets it, and the last-value column is
	 * kept. Zeroing _sysUpTime makes the next response a fresh baseline, and the elapsed clock
	 * restarts.
	 */
	protected void resetTable() {
		if (_parent._isMultiple) {
			for (int j = 0; j < _vars.length; j++) {
				for (int i = 0, max = getMultipleIndeces().size(); i < max; i++) {
					_cumulatives[j][i] = 0.0;
					_minimums[j][i] = _lastValues[j][i];
					_maximums[j][i] = 0.0;
				}
			}
			setShowValuesAs(_showValue);
		} else {
			for (int j = 0; j < _vars.length; j++) {
				Object row[] = (Object[]) _data.elementAt(j);
				for (int i = 2; i <= 5; i++) {
					if (i == 4) {
						// the min column restarts empty
						row[i] = null;
					} else {
						row[i] = new Double(0.0);
					}
				}
			}
		}

		_sysUpTime = 0;
		_cumulativeSecs = 0;

		// reset the clock
		if (_elapsedTime != null) {
			_startTime = new Date();
			_elapsedTime.setText(formatTime(0));
			_elapsedTime.setToolTipText("started at " + TrapLog.getDateFormat().format(_startTime));
		}
	}

	protected void setShowValuesAs(int showValue) {
		// Copies the selected statistic from the [variable][instance] arrays into each row's
		// instance cells; an average is 0 while no seconds have accumulated.
		for (int j = 0; j < _data.size(); j++) {
			Object row[] = (Object[]) _data.elementAt(j);
			for (int i = 0; i < getMultipleIndeces().size(); i++) {
				if (showValue == ABSOLUTEVALUE) {
					row[i + 1] = _absolutes[j][i];
				} else {
					// 65 = Counter, 70 = Counter64
					if (_absolutes[j][i].getType() == 65 || _absolutes[j][i].getType() == 70) {
						switch (showValue) {
						case CUMULATIVE:
							row[i + 1] = new Double(_cumulatives[j][i]);
							break;
						case AVERAGE:
							double avg = (_cumulativeSecs == 0) ? 0 : (_cumulatives[j][i] / _cumulativeSecs);
							row[i + 1] = new Double(avg);
							break;
						case MINIMUM:
							row[i + 1] = new Double(_minimums[j][i]);
							break;
						case MAXIMUM:
							row[i + 1] = new Double(_maximums[j][i]);
							break;
						case LASTVALUE:
							row[i + 1] = new Double(_lastValues[j][i]);
							break;
						default:
							break;
						}
					} else {
						row[i + 1] = _Zero;
					}

				}
			}
		}
	}

	protected Array getButtons() {
		// actionPerformed's 'C' and 'H' cases match the first letters of the trailing "Close" and
		// "Help" entries.
		Array buttons = new Array();
		for (int i = 0; i < _ButtonAttr.length; i++) {
			buttons.addElement(_ButtonAttr[i]);
		}
		buttons.addElement("Close");
		buttons.addElement("Help");
		return buttons;
	}

	protected void chartAction(int type) {
		ChartDialog d = null;
		try {
			// The panel's own string is appended to the window title when it has a title of its
			// own.
			String title = _parent.getTitle();
			if (_title != null) {
				title = title + " " + this;
			}
			d = new ChartDialog((JFrame) _parent.getParent(), type, _table, title);

			// The default is to show all the rows.
			d.addRow(_cumulativeSecs);

			d.setLocation(DialogUtil.getPointOnScreen(new Point(0, 0), _buttonPanel, d.getSize()));
			d.setVisible(true);

			if (_chartDialogs == null) {
				_chartDialogs = new Array();
			}
			// Kept so updateAll can add points and dispose can close it.
			_chartDialogs.addElement(d);
		} catch (SnmpException ex) {
			ex.printStackTrace();
			Util.errorMessage(DialogListener._Dm, ex.getMessage());
			// Frees a dialog that was created but failed while adding its first row.
			if (d != null) {
				d.dispose();
			}
		}
	}

	protected void updateAll(long upTime) {
		// table model
		_table.setPreserveSelection(true); // don't interfere with row selection
		((AbstractTableModel) _table.getModel()).fireTableDataChanged();
		_table.setPreserveSelection(false);

		// chart dialogs
		if (_chartDialogs != null) {
			// Only visible charts get a new point; a failed point is logged and the rest still
			// update.
			for (int i = 0; i < _chartDialogs.size(); i++) {
				ChartDialog d = (ChartDialog) _chartDialogs.elementAt(i);
				if (d.isVisible()) {
					try {
						d.addRow(_cumulativeSecs);
					} catch (SnmpException ex) {
						System.err.println(ex.getMessage());
					}
				}
			}
		}
	}

	private void disablePolling() {
		// Setting the combo to "None" also fires its action handler, which stops the timer and
		// enables Refresh as well.
		_pollInterval.setSelectedIndex(0);
		getButton('r').setEnabled(true);
		_statusTimer.stop();
		_isPolling = false;
	}

	// ###############################################################
	// Event handlers
	// ###############################################################

	public void actionPerformed(ActionEvent e) {
		// Each tick sends one request; processCallback restarts the timer when the answer arrives.
		if (e.getSource() == _statusTimer) {
			try {
				if (_isPolling) {
					// needs to be zero to actually continue the polling
					_pollPDU.setReqid(0);
					getSession().send(_pollPDU, this);
				}
			} catch (SnmpException ex) {
				showSnmpError(ex);
			}
		} else if (e.getSource() == _pollInterval) {
			// Choosing "30s" sets both the initial delay and the delay to 30000 ms, so the first
			// request comes one full interval later.
			int mSecs = _MSecsIntervals[_pollInterval.getSelectedIndex()];
			getButton('r').setEnabled(mSecs == 0); // enable "refresh" one-shot button
			_isPolling = mSecs > 0;
			if (_isPolling) {
				// The first request will be after one polling interval.
				_statusTimer.setInitialDelay(mSecs);
				_statusTimer.setDelay(mSecs);

				if (_statusTimer.isRunning()) {
					_statusTimer.restart();
				} else {
					_statusTimer.start();
				}
			} else {
				// the timer thread might not quit unless we stop here
				_statusTimer.stop();
			}
		} else if (e.getSource() == _showValuesCombo) {
			// The combo index doubles as the show-value code.
			_showValue = _showValuesCombo.getSelectedIndex();
			setShowValuesAs(_showValue);
			((AbstractTableModel) _table.getModel()).fireTableDataChanged();

			// Disable for absolute and last value
			int dataColumn = _showValuesCombo.getSelectedIndex();
			// Reset is offered only for the cumulative, average, minimum and maximum views.
			getButton('R').setEnabled(((dataColumn != ABSOLUTEVALUE) && (dataColumn != LASTVALUE)));
		} else {
			// The first character of the command matches the third element of the _ButtonAttr
			// entry, or the first letter of Close and Help.
			char ch = ((JButton) e.getSource()).getActionCommand().charAt(0);
			switch (ch) {
			case 'r':
				try {
					// needs to be zero to actually continue the polling
					_pollPDU.setReqid(0);
					// The reply arrives through processCallback, which repaints the table because
					// polling is off.
					getSession().send(_pollPDU, this);
					_parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						Thread.sleep(2000); // a short pause to give the agent time to respond
					} catch (Exception ex) {
					}
					_parent.setCursor(Cursor.getDefaultCursor());
				} catch (SnmpException ex) {
					showSnmpError(ex);
				}
				break;
			case 'L':
				chartAction(ChartDialog.LINE);
				break;
			case 'A':
				chartAction(ChartDialog.AREA);
				break;
			case 'B':
				chartAction(ChartDialog.BAR);
				break;
			case 'P':
				chartAction(ChartDialog.PIE);
				break;
			case 'E': {
				// The chosen file receives the table's contents through KTable.export.
				File file = Discover._Dm.getSelectedFile(_container, 2, new File("graph.txt"),
						new TextFileFilter());
				if (file != null) {
					try {
						_table.export(file.getAbsolutePath());
					} catch (IOException ex) {
						Util.errorMessage(DialogListener._Dm, ex);
					}
				}
				break;
			}
			case 'R':
				resetTable();
				((AbstractTableModel) _table.getModel()).fireTableDataChanged();
				setStatus("Reset.");
				break;
			case 'p': {
				// A null print job means the user cancelled the print dialog.
				PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob((JFrame) _parent.getParent(), DeviceManager._AppName,
						null);
				if (pjob != null) {
					_table.print(pjob);
					pjob.end();
				}
				break;
			}
			case 'C':
				closeAction();
				break;
			case 'H':
				helpAction();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Milliseconds become " Elapsed: HH:MM:SS"; 3725000 ms is 3725 s, 1 hour with 125 s left,
	 * giving " Elapsed: 01:02:05". Hours above 99 simply print more digits.
	 */
	protected String formatTime(long value) {
		DecimalFormat format = new DecimalFormat("00");

		// convert to seconds
		value /= 1000;

		long hours = value / 3600;
		value %= 3600;
		StringBuffer sb = new StringBuffer(" Elapsed: ");
		sb.append(format.format(hours));
		sb.append(":");
		sb.append(format.format(value / 60));
		sb.append(":");
		sb.append(format.format(value % 60));
		return sb.toString();
	}

	/**
	 * Formats SNMP integer cells with the default locale's digit grouping; a null cell renders
	 * empty.
	 */
	static class DefaultSnmpNumberRenderer extends DefaultTableCellRenderer {

		private final GraphTable owner;

		DefaultSnmpNumberRenderer(GraphTable owner) {
			super();
			this.owner = owner;
		}

		protected void setValue(Object value) {
			if (value == null) {
				setText(""); // empty cell
			} else {
				long n = 0;
				if (value instanceof SnmpInt) {
					n = ((SnmpInt) value).getValue();
				} else if (value instanceof SnmpUnsignedInt) {
					n = ((SnmpUnsignedInt) value).getValue();
				} else if (value instanceof SnmpCounter64) {
					n = ((SnmpCounter64) value).getValue();
				}
				setText(NumberFormat.getInstance().format(n));
			}
		}
	}
}
