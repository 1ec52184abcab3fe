package com.renlara.lib.map;

import java.util.EventListener;

/**
 * Told when the selected vertices of a map change.
 */
public interface MapSelectionListener extends EventListener {

	/**
	 * With DefaultMapSelectionModel, this is called after the change, on the thread that made it.
	 */
	public void vertexSelectionChanged(MapSelectionEvent e);
}
