// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

/**
 * An axis of a data view. The X axis annotates the points; the Y axis holds the values and may
 * be logarithmic.
 */
public class JCAxis {
	/** annotation methods: the model's point labels (the default), or the points' x values */
	static final int POINT_LABELS = 0;
	static final int VALUES = 2;

	JCChart _chart;
	int _annotationMethod = POINT_LABELS;
	boolean _gridIsShowing;
	JCGridStyle _gridStyle;
	boolean _isLogarithmic;

	JCAxis(JCChart chart) {
		_chart = chart;
		_gridStyle = new JCGridStyle(chart);
	}

	/** 0 annotates the points with the model's point labels, 2 with their x values. */
	public void setAnnotationMethod(int method) {
		if (method != POINT_LABELS && method != VALUES) {
			throw new IllegalArgumentException("annotation method " + method);
		}
		_annotationMethod = method;
		_chart.repaint();
	}

	public JCGridStyle getGridStyle() {
		return _gridStyle;
	}

	public void setGridIsShowing(boolean showing) {
		_gridIsShowing = showing;
		_chart.repaint();
	}

	/** Only the value (Y) axis can be logarithmic. */
	public void setIsLogarithmic(boolean log) {
		_isLogarithmic = log;
		_chart.repaint();
	}
}
