/*
 * Checks that the map selection model keeps one entry per vertex, and that a single remove clears
 * both the model's selection and the vertex's own selected flag.
 */
package com.renlara.lib.map;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The selection of the topology map's MapPanel.
 */
public class DefaultMapSelectionModelTest {

	@Test
	public void aVertexAddedTwiceIsListedOnceAndUnselectedByOneRemove() {
		Vertex v = new Vertex("a", "a", null);
		DefaultMapSelectionModel model = new DefaultMapSelectionModel(new MapPanel(null));
		model.addVertexSelection(v);
		model.addVertexSelection(v);
		assertEquals(1, model.getSelectedVertices().length);
		model.removeVertexSelection(v);
		assertFalse(model.isSelected(v));
		// The vertex's own flag must follow the model, as well as the model's list.
		assertFalse(v.isSelected());
	}
}
