// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.JComponent;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.block.FlowArrangement;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A chart component with one data view. Each paint builds a JFreeChart from the view's data
 * and settings and draws it over the whole component, so printAll prints the chart too.
 */
public class JCChart extends JComponent {
	JCChartArea _chartArea = new JCChartArea(this);
	JCLegend _legend = new JCLegend(this);
	ChartDataView _dataView;

	/** type: the data view's chart type, as in ChartDataView.setChartType. */
	public JCChart(int type) {
		_dataView = new ChartDataView(this, type);
	}

	public JCChartArea getChartArea() {
		return _chartArea;
	}

	/** The chart has a single data view, number 0. */
	public ChartDataView getDataView(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("data view " + index);
		}
		return _dataView;
	}

	public JCLegend getLegend() {
		return _legend;
	}

	protected void paintComponent(Graphics g) {
		buildChart().draw((Graphics2D) g, new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
	}

	JFreeChart buildChart() {
		ChartDataView v = _dataView;
		Plot plot;
		synchronized (v) {
			plot = v._chartType == ChartDataView.PIE ? buildPie(v) : buildCategoryPlot(v);
		}
		plot.setBackgroundPaint(_chartArea._background);
		plot.setOutlinePaint(_chartArea._foreground);
		plot.setOutlineStroke(new BasicStroke(_chartArea._borderWidth));

		JFreeChart chart = new JFreeChart(null, _chartArea._font, plot, false);
		chart.setBackgroundPaint(_chartArea._background);
		if (_legend._isShowing) {
			Arrangement items = _legend._orientation == JCLegend.HORIZONTAL ? new FlowArrangement() : new ColumnArrangement();
			LegendTitle legend = new LegendTitle(plot, items, items);
			legend.setPosition(_legend._anchor == JCLegend.SOUTH ? RectangleEdge.BOTTOM : RectangleEdge.RIGHT);
			legend.setItemFont(_chartArea._font);
			legend.setItemPaint(_chartArea._foreground);
			legend.setBackgroundPaint(_chartArea._background);
			chart.addSubtitle(legend);
		}
		return chart;
	}

	/** One slice per point of the first series, named by the point labels. */
	Plot buildPie(ChartDataView v) {
		DefaultPieDataset<Key> data = new DefaultPieDataset<Key>();
		for (int p = 0; p < v._pointLabels.length; p++) {
			data.setValue(new Key(p, v._pointLabels[p]), v._ySeries.length == 0 ? null : value(v._ySeries[0][p]));
		}
		PiePlot<Key> plot = new PiePlot<Key>(data);
		plot.setLabelFont(_chartArea._font);
		return plot;
	}

	/** Line, area and bar types: the points along the X axis, one row of values per series. */
	Plot buildCategoryPlot(ChartDataView v) {
		NumberFormat nf = NumberFormat.getInstance();
		int n = v._pointLabels.length;
		String[] labels = new String[n];
		FontMetrics fm = getFontMetrics(_chartArea._font);
		int widest = 0;
		for (int p = 0; p < n; p++) {
			labels[p] = v._xAxis._annotationMethod == JCAxis.VALUES ? nf.format(v._xValues[p]) : v._pointLabels[p];
			widest = Math.max(widest, fm.stringWidth(labels[p]));
		}
		// with more points than their labels fit along the axis (about the component less 100
		// pixels), only every step-th point is labelled
		int size = v._isInverted ? fm.getHeight() : widest + 8;
		int room = Math.max(1, (v._isInverted ? getHeight() : getWidth()) - 100);
		int step = Math.max(1, (n * size + room - 1) / room);

		DefaultCategoryDataset data = new DefaultCategoryDataset();
		for (int s = 0; s < v._seriesLabels.length; s++) {
			Key series = new Key(s, v._autoLabel ? v._seriesLabels[s] : "Series " + (s + 1));
			for (int p = 0; p < n; p++) {
				data.addValue(value(v._ySeries[s][p]), series, new Key(p, p % step == 0 ? labels[p] : ""));
			}
		}

		CategoryAxis xAxis = new CategoryAxis();
		// a label may spread over the unlabelled points after it
		xAxis.setMaximumCategoryLabelWidthRatio(0.95f * step);
		if (v._chartType == ChartDataView.AREA || v._chartType == ChartDataView.STACKED_AREA) {
			// an area runs on from point to point
			xAxis.setCategoryMargin(0);
		}
		ValueAxis yAxis;
		if (v._yAxis._isLogarithmic) {
			LogarithmicAxis log = new LogarithmicAxis(null);
			// values of 0 or less are drawn at the bottom rather than refused
			log.setStrictValuesFlag(false);
			// whole decades, so the axis always has labelled ticks
			log.setAutoRangeNextLogFlag(true);
			yAxis = log;
		} else {
			yAxis = new NumberAxis();
		}
		styleAxis(xAxis);
		styleAxis(yAxis);

		CategoryPlot plot = new CategoryPlot(data, xAxis, yAxis, renderer(v._chartType));
		plot.setOrientation(v._isInverted ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
		// the values along the left, or along the bottom when inverted
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		if (v._chartType == ChartDataView.AREA) {
			// areas in front let those behind show through
			plot.setForegroundAlpha(0.5f);
		}
		plot.setDomainGridlinesVisible(v._xAxis._gridIsShowing);
		plot.setDomainGridlinePaint(v._xAxis._gridStyle._lineStyle._color);
		plot.setRangeGridlinesVisible(v._yAxis._gridIsShowing);
		plot.setRangeGridlinePaint(v._yAxis._gridStyle._lineStyle._color);
		return plot;
	}

	void styleAxis(Axis axis) {
		axis.setTickLabelFont(_chartArea._font);
		axis.setTickLabelPaint(_chartArea._foreground);
		axis.setAxisLinePaint(_chartArea._foreground);
		axis.setTickMarkPaint(_chartArea._foreground);
	}

	static CategoryItemRenderer renderer(int type) {
		switch (type) {
		case ChartDataView.AREA:
			return new AreaRenderer();
		case ChartDataView.STACKED_AREA:
			return new StackedAreaRenderer();
		case ChartDataView.BAR:
			return flat(new BarRenderer());
		case ChartDataView.STACKED_BAR:
			return flat(new StackedBarRenderer());
		default:
			return new LineAndShapeRenderer(true, true);
		}
	}

	static BarRenderer flat(BarRenderer r) {
		r.setBarPainter(new StandardBarPainter());
		r.setShadowVisible(false);
		return r;
	}

	/** A missing value (NaN) is left out of the chart. */
	static Double value(double d) {
		return Double.isNaN(d) ? null : Double.valueOf(d);
	}

	/**
	 * A series or point key: told apart by its index, so that two points with the same label
	 * (the same seconds twice, say) stay two points; shown by its label.
	 */
	static class Key implements Comparable<Key> {
		final int _index;
		final String _label;

		Key(int index, String label) {
			_index = index;
			_label = label;
		}

		public int compareTo(Key k) {
			return Integer.compare(_index, k._index);
		}

		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o)._index == _index;
		}

		public int hashCode() {
			return _index;
		}

		public String toString() {
			return _label;
		}
	}
}
