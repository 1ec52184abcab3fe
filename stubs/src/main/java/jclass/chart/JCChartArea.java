// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of the plot: foreground for axes, text and the border, background behind the plot
 * and the legend, the font of the annotations and legend, and the border's width.
 */
public class JCChartArea {
	JCChart _chart;
	Color _foreground = Color.black;
	Color _background = Color.white;
	Font _font = new Font("SansSerif", Font.PLAIN, 10);
	int _borderWidth = 1;

	JCChartArea(JCChart chart) {
		_chart = chart;
	}

	public void setForeground(Color c) {
		_foreground = c;
		_chart.repaint();
	}

	public void setBackground(Color c) {
		_background = c;
		_chart.repaint();
	}

	public void setFont(Font f) {
		_font = f;
		_chart.repaint();
	}

	public void setBorderWidth(int width) {
		_borderWidth = width;
		_chart.repaint();
	}
}
