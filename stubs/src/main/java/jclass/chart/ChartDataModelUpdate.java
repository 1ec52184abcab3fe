// Stand-in for the jclass.chart library, written from its callers, drawing through JFreeChart.
package jclass.chart;

/**
 * What changed in a ChartDataModel, passed to notifyObservers. The data view reads the whole
 * model again on any update, so the fields only record the kind of change and where.
 */
public class ChartDataModelUpdate {
	final int _type;
	final int _series;
	final int _point;

	public ChartDataModelUpdate(int type, int series, int point) {
		_type = type;
		_series = series;
		_point = point;
	}

	public String toString() {
		return "ChartDataModelUpdate[" + _type + "," + _series + "," + _point + "]";
	}
}
