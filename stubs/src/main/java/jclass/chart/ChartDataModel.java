// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

/**
 * The data a chart draws: series of values over points that all the series share. A model
 * that is an Observable is watched by the data view, which reads it again on each notification.
 */
public interface ChartDataModel {

	/** One name per series. */
	String[] getSeriesLabels();

	/** One name per point. */
	String[] getPointLabels();

	/** One x value per point. */
	double[] getXValues();

	/** The values, [series][point]; NaN where a value is missing. */
	double[][] getYSeries();
}
