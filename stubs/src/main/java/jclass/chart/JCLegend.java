// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

/**
 * The legend: hidden until shown; by default at the right of the plot with its items in a
 * column.
 */
public class JCLegend {
	/** anchors */
	static final int EAST = 0;
	static final int SOUTH = 32;
	/** orientations */
	static final int HORIZONTAL = 0;
	static final int VERTICAL = 1;

	JCChart _chart;
	boolean _isShowing;
	int _anchor = EAST;
	int _orientation = VERTICAL;

	JCLegend(JCChart chart) {
		_chart = chart;
	}

	public void setIsShowing(boolean showing) {
		_isShowing = showing;
		_chart.repaint();
	}

	/** 0 puts the legend at the right of the plot, 32 below it. */
	public void setAnchor(int anchor) {
		if (anchor != EAST && anchor != SOUTH) {
			throw new IllegalArgumentException("legend anchor " + anchor);
		}
		_anchor = anchor;
		_chart.repaint();
	}

	/** 0 lays the items out in a row, 1 in a column. */
	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("legend orientation " + orientation);
		}
		_orientation = orientation;
		_chart.repaint();
	}
}
