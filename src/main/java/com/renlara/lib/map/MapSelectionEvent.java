package com.renlara.lib.map;

import java.util.EventObject;

/**
 * A change of the selected vertices of a MapPanel: the selection before and after it.
 */
public class MapSelectionEvent extends EventObject {

	private Vertex[] prevSelection;
	private Vertex[] selection;

	public MapSelectionEvent(MapPanel source, Vertex[] prevSelection, Vertex[] selection) {
		super(source);
		// Both arrays are kept as given; DefaultMapSelectionModel passes new arrays, which it
		// never changes later.
		this.prevSelection = prevSelection;
		this.selection = selection;
	}

	public Vertex[] getPrevSelection() {
		return prevSelection;
	}

	public Vertex[] getSelection() {
		return selection;
	}
}
