/*
 * Shows a chassis system log, read over SNMP, in a window of its own. Showing the window or
 * pressing Refresh calls refresh, which disables Refresh and reads the table on a new thread
 * through readLog. The rows, or the error text, then go back to the event thread, which fills the
 * table model and status label and enables Refresh again. readLog fetches the four columns named
 * in COLUMNS with GetBulk requests and turns each row into an Object[] in HEADERS order.
 */
package com.renlara.dm.log;

import com.renlara.mo.impl.SnmpUtil;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.util.Array;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The system log of a chassis, read over SNMP from tsSysLogTable: an entry a row, the oldest first.
 * The log is read each time the window is shown and on Refresh.
 */
public class SysLogDialog extends JFrame {

	/**
	 * HEADERS and COLUMNS must keep the same order and length, because readLog fills each row by
	 * position and reads severity labels from column 2.
	 */
	static final String[] HEADERS = { "#", "Time", "Severity", "Message" };
	static final String[] COLUMNS = { "tsSysLogIndex", "tsSysLogTime", "tsSysLogSeverity", "tsSysLogText" };

	/** Rows asked in one GetBulk */
	static final int REPETITIONS = 10;

	private SnmpSession _session;
	KTableModel _model = new KTableModel();
	KTable _table = new KTable(_model);
	JLabel _status = new JLabel(" ");
	JButton _refresh = new JButton("Refresh");
	JButton _close = new JButton("Close");

	public SysLogDialog(JFrame parent, SnmpSession session) {
		super("System Log - " + session.getHostAddress());
		_session = session;
		if (parent != null)
			setIconImage(parent.getIconImage());

		_model.setHeaders(HEADERS);
		// The widths address columns 0 to 3, so these lines need at least four headers.
		_table.getColumnModel().getColumn(0).setPreferredWidth(40);
		_table.getColumnModel().getColumn(1).setPreferredWidth(140);
		_table.getColumnModel().getColumn(2).setPreferredWidth(70);
		_table.getColumnModel().getColumn(3).setPreferredWidth(450);

		_refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		_close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_refresh);
		buttons.add(_close);
		JPanel south = new JPanel(new BorderLayout());
		south.add(_status, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);
		_status.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(_close);

		// componentShown fires each time the hidden window is shown again, so reopening it after
		// Close reads the log afresh.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				refresh();
			}
		});
	}

	/** Reads the log off the event thread and shows it in the table when it is read. */
	void refresh() {
		// Refresh stays disabled while a read runs, so a second read cannot overlap it; only the
		// event thread turns it back on.
		_refresh.setEnabled(false);
		_status.setText("Reading the system log...");
		new Thread(new Runnable() {
			public void run() {
				Array rows = null;
				String error = null;
				try {
					rows = readLog();
				} catch (SnmpException e) {
					error = "Error reading the system log: " + e.getMessage();
				}
				final Array newRows = rows;
				// rows is non-null exactly when error is null, so size is read only on success; 37
				// rows give "37 entries". On failure newRows is null and the old table stays.
				final String text = error != null ? error : rows.size() + " entries";
				// Swing components are changed only on the event dispatch thread, hence
				// invokeLater.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (newRows != null)
							_model.setData(newRows);
						_status.setText(text);
						_refresh.setEnabled(true);
					}
				});
			}
		}, "SysLogDialog").start();
	}

	/** The entries of tsSysLogTable, an Object[] a row: number, time, severity label and text. */
	Array readLog() throws SnmpException {
		MibNode[] columns = new MibNode[COLUMNS.length];
		for (int c = 0; c < columns.length; c++)
			columns[c] = MibNode.get(COLUMNS[c]);
		// One SnmpVar[] per log row, fetched REPETITIONS rows a request.
		SnmpVar[][] table = SnmpUtil.getBulkTable(columns, REPETITIONS, _session);
		MibEnum[] severities = columns[2].getEnums();
		Array rows = new Array(table.length);
		for (int r = 0; r < table.length; r++) {
			SnmpVar[] v = table[r];
			// A missing or non-integer index gives a null cell, and a missing time or text gives
			// "". An integer severity becomes its tsSysLogSeverity enum label.
			rows.addElement(new Object[] {
				v[0] instanceof SnmpInt ? Integer.valueOf(((SnmpInt) v[0]).getValue()) : null,
				v[1] == null ? "" : v[1].toString(),
				v[2] instanceof SnmpInt ? MibEnum.getLabel(severities, ((SnmpInt) v[2]).getValue()) : "",
				v[3] == null ? "" : v[3].toString() });
		}
		return rows;
	}
}
