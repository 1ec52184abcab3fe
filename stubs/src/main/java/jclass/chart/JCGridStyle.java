// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

/** How an axis's grid lines are drawn. */
public class JCGridStyle {
	JCLineStyle _lineStyle;

	JCGridStyle(JCChart chart) {
		_lineStyle = new JCLineStyle(chart);
	}

	public JCLineStyle getLineStyle() {
		return _lineStyle;
	}
}
