// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

import java.util.Observable;
import java.util.Observer;

/**
 * One set of data drawn on a chart: its source model, chart type, axes and options. It keeps a
 * copy of the model's data, taken when the source is set and on each notification from it, so
 * the chart paints from data that is not changing under it.
 */
public class ChartDataView implements Observer {
	/** chart types */
	static final int LINE = 0;
	static final int AREA = 8;
	static final int BAR = 9;
	static final int STACKED_BAR = 10;
	static final int PIE = 11;
	static final int STACKED_AREA = 12;

	JCChart _chart;
	int _chartType;
	boolean _isInverted;
	boolean _autoLabel;
	JCAxis _xAxis;
	JCAxis _yAxis;
	ChartDataModel _source;

	// the model's data as last read
	String[] _seriesLabels = new String[0];
	String[] _pointLabels = new String[0];
	double[] _xValues = new double[0];
	double[][] _ySeries = new double[0][];

	ChartDataView(JCChart chart, int type) {
		_chart = chart;
		_xAxis = new JCAxis(chart);
		_yAxis = new JCAxis(chart);
		setChartType(type);
	}

	public JCAxis getXAxis() {
		return _xAxis;
	}

	public JCAxis getYAxis() {
		return _yAxis;
	}

	/** With auto labels the series are named by the model, otherwise "Series 1", "Series 2"... */
	public void setAutoLabel(boolean autoLabel) {
		_autoLabel = autoLabel;
		_chart.repaint();
	}

	public void setDataSource(ChartDataModel source) {
		if (_source instanceof Observable) {
			((Observable) _source).deleteObserver(this);
		}
		_source = source;
		if (source instanceof Observable) {
			((Observable) source).addObserver(this);
		}
		load();
	}

	public int getChartType() {
		return _chartType;
	}

	/** 0 line, 8 area, 9 bar, 10 stacked bar, 11 pie, 12 stacked area. */
	public void setChartType(int type) {
		switch (type) {
		case LINE:
		case AREA:
		case BAR:
		case STACKED_BAR:
		case PIE:
		case STACKED_AREA:
			_chartType = type;
			_chart.repaint();
			break;
		default:
			throw new IllegalArgumentException("chart type " + type);
		}
	}

	/** Inverted, the points run up the Y axis and the values across. */
	public void setIsInverted(boolean inverted) {
		_isInverted = inverted;
		_chart.repaint();
	}

	/** The source changed: reads it again and repaints. */
	public void update(Observable o, Object update) {
		load();
	}

	synchronized void load() {
		if (_source == null) {
			_seriesLabels = new String[0];
			_pointLabels = new String[0];
			_xValues = new double[0];
			_ySeries = new double[0][];
		} else {
			_seriesLabels = _source.getSeriesLabels();
			_pointLabels = _source.getPointLabels();
			_xValues = _source.getXValues();
			_ySeries = _source.getYSeries();
		}
		_chart.repaint();
	}
}
