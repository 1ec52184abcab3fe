package com.galtetix.dm;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpCounter;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.util.Array;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jclass.chart.ChartDataModel;
import jclass.chart.ChartDataModelUpdate;

import org.junit.Test;

/**
 * The rows a statistics table gives its chart, read as the chart reads them.
 */
public class ChartModelTest {

	@Test
	public void addedRowsReachTheChartData() {
		// a statistics table as GraphTable builds it: rows are MIB objects
		KTableModel table = new KTableModel();
		table.setHeaders(new String[] { " ", "AbsoluteValue", "Cumulative", "Average" });
		Object[] inOctets = { "ifInOctets", new SnmpCounter(1000), new Double(500.0), null };
		Object[] outOctets = { "ifOutOctets", new SnmpCounter(2000), new Double(700.0), null };
		Array rows = new Array();
		rows.addElement(inOctets);
		rows.addElement(outOctets);
		table.setData(rows);

		// several rows of one column: a series per row, a point per addRow
		ChartModel model = new ChartModel(table, new int[] { 0, 1 }, new int[] { 2 }, 0);
		final Vector updates = new Vector();
		model.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				updates.addElement(arg);
			}
		});

		// The row arrays are read at each addRow, so changing a cell between calls changes only
		// the next point: 500, then 800.
		model.addRow(10, 0);
		// java.util.Observable delivers only after setChanged, so two updates mean each addRow
		// marked the model changed.
		model.notifyObservers(new ChartDataModelUpdate(14, 0, 0));
		inOctets[2] = new Double(800.0);
		outOctets[2] = null; // an empty cell
		model.addRow(20, 0);
		model.notifyObservers(new ChartDataModelUpdate(14, 0, 0));

		assertEquals("each addRow reaches the chart", 2, updates.size());
		// Read through the interface the chart itself uses.
		ChartDataModel data = model;
		assertArrayEquals(new String[] { "ifInOctets", "ifOutOctets" }, data.getSeriesLabels());
		assertArrayEquals(new String[] { "10", "20" }, data.getPointLabels());
		// The first argument of addRow becomes the x value and, as text, the point label.
		assertArrayEquals(new double[] { 10, 20 }, data.getXValues(), 0);
		double[][] y = data.getYSeries();
		assertArrayEquals(new double[] { 500, 800 }, y[0], 0);
		assertEquals(700, y[1][0], 0);
		assertTrue("an empty cell is a missing value", Double.isNaN(y[1][1]));
	}
}
