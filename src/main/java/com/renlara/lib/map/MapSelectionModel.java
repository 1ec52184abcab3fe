package com.renlara.lib.map;

/**
 * The selected vertices of a MapPanel.
 */
public interface MapSelectionModel {

	public void addMapSelectionListener(MapSelectionListener listener);

	public void removeMapSelectionListner(MapSelectionListener listener);

	/** A new array each call */
	public Vertex[] getSelectedVertices();

	/**
	 * Listeners may be told even when the selection is unchanged.
	 */
	public void setSelectedVertices(Vertex[] newSelection);

	public boolean isSelected(Vertex v);

	public void clearSelection();
}
