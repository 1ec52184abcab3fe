/*
 * Keeps the list of selected map vertices, copies membership into each vertex's selected flag, and
 * tells registered MapSelectionListeners about the selection before and after a change. Each
 * public mutator first snapshots the current selection, then changes the list through
 * addToSelection or resetSelection, then fires a MapSelectionEvent whose source is the bound
 * MapPanel.
 */
package com.renlara.lib.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DefaultMapSelectionModel implements MapSelectionModel {

	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Kept in selection order without duplicates; callers only ever get array copies.
	 */
	private List selectedVertices = new ArrayList();
	
	private MapPanel mapComponent;
	
	/**
	 * Construct a DefaultMapSelectionModel for the specified 
	 * MapPanel.
	 * 
	 * @param mc - MapPanel to bind this selection model to.
	 */
	public DefaultMapSelectionModel(MapPanel mc) {
		mapComponent = mc;
	}

	public void addMapSelectionListener(MapSelectionListener listener) {
		listenerList.add(MapSelectionListener.class, listener);	
	}

	public void removeMapSelectionListner(MapSelectionListener listener) {
		listenerList.remove(MapSelectionListener.class, listener);
	}

	public Vertex[] getSelectedVertices() {
		// A fresh array on each call, so changes a caller makes to it do not reach the model.
		Vertex[] vertices = new Vertex[selectedVertices.size()];
		selectedVertices.toArray(vertices);
		return vertices;
	}

	public void addVertexSelection(Vertex[] toAdd) {	
		// The snapshot must come before the change, because the event reports it as the previous
		// selection.
		Vertex[] prevSelection = getSelectedVertices();
		// Fires when any given vertex is non-null, even if all were already selected, in which
		// case the two arrays in the event are equal.
		if (addToSelection(toAdd))
			fireVertexSelectionChanged(prevSelection);	
	}

	public void addVertexSelection(Vertex toAdd) {
		Vertex[] addSelection = {toAdd};
		addVertexSelection(addSelection);
	}

	public void removeVertexSelection(Vertex[] toRemove) {
		if (toRemove != null) {
			Vertex[] prevSelection = getSelectedVertices();
			
			// remove all specified vertices from selection
			boolean performed = false;
			for (int i = 0; i < toRemove.length; i++) {
				Vertex v = toRemove[i];
				if (v != null) {
					// A vertex that was not selected still counts as removed and gets its flag
					// cleared, so the event can fire with no real change.
					selectedVertices.remove(v);
					v.setSelected(false);
					performed = true;
				}
			}
			
			if (performed)
				fireVertexSelectionChanged(prevSelection);
		}
	}

	public void removeVertexSelection(Vertex toRemove) {
		if (toRemove != null) {
			Vertex[] vertices = {toRemove};
			removeVertexSelection(vertices);
		}
	}

	public boolean isSelected(Vertex v) {
		return selectedVertices.contains(v);
	}
	
	public boolean isAnyVertexSelected() {
		return selectedVertices.size() > 0; 
	}
	
	public void clearSelection() {
		// An empty selection fires nothing.
		if (selectedVertices.size() != 0) {
			Vertex[] prevSelection = getSelectedVertices();
			resetSelection();
			fireVertexSelectionChanged(prevSelection);		
		}
	}
	
	/**
	 * Always fires, even when the new selection matches the old one; a null or empty array simply
	 * clears the selection.
	 */
	public void setSelectedVertices(Vertex[] newSelection) {
		Vertex[] prevSelection = getSelectedVertices();
		resetSelection();
		addToSelection(newSelection);
		fireVertexSelectionChanged(prevSelection);	
	}
	
	protected void fireVertexSelectionChanged(MapSelectionEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// The list holds (class, listener) pairs. Walking back from the last pair calls the most
		// recently added listener first.
		for(int i = listeners.length-2; i>=0; i-=2) {
			if(listeners[i]==MapSelectionListener.class) {
				((MapSelectionListener)listeners[i+1]).vertexSelectionChanged(evt);
			}
		}	
	}
	
	private void resetSelection() {
		Iterator iter = selectedVertices.iterator();
		while (iter.hasNext()) {
			Vertex v = (Vertex)iter.next();
			// Flags are cleared before the list is emptied, so no vertex stays marked once the
			// list no longer holds it.
			v.setSelected(false);
		}
		selectedVertices.clear();	
	}

	private boolean addToSelection(Vertex[] toAdd) {
		// add all specified vertices to selection
		boolean performed = false;
		if (toAdd != null) {
			for (int i = 0; i < toAdd.length; i++) {
				Vertex v =toAdd[i];
				if (v != null) {
					// A vertex already selected is not listed twice, so a single remove unselects it.
					if (!selectedVertices.contains(v))
						selectedVertices.add(v);
					v.setSelected(true);
					performed = true;
				}
			}
		}
		return performed;
	}	
	
	private void fireVertexSelectionChanged(Vertex[] prevSelection) {
		// Reads the selection at call time, so it must run after the change is made.
		MapSelectionEvent evt = new MapSelectionEvent(mapComponent, prevSelection, getSelectedVertices());
		fireVertexSelectionChanged(evt);
	}
	
	private MapSelectionEvent createEvent(Vertex[] prevSelection) {
		MapSelectionEvent evt = new MapSelectionEvent(mapComponent, prevSelection, getSelectedVertices());
		return evt;	
	}
}
