// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

import java.awt.Color;

/** The colour of a line, such as an axis's grid lines. */
public class JCLineStyle {
	JCChart _chart;
	Color _color = Color.gray;

	JCLineStyle(JCChart chart) {
		_chart = chart;
	}

	public void setColor(Color color) {
		_color = color;
		_chart.repaint();
	}
}
