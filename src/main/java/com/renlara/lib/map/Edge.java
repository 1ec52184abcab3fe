package com.renlara.lib.map;

/**
 * An edge of a map: a line between two vertices. The name identifies it in its MapModel.
 */
public class Edge {

	private String name;
	private Vertex fromVertex;
	private Vertex toVertex;
	private Object userObject;

	/**
	 * @param name identifies the edge in its model
	 * @param userObject what the edge stands for
	 */
	public Edge(String name, Vertex fromVertex, Vertex toVertex, Object userObject) {
		// Nothing is checked here; MapPanel reads both vertices' locations when drawing and
		// hit-testing.
		this.name = name;
		this.fromVertex = fromVertex;
		this.toVertex = toVertex;
		this.userObject = userObject;
	}

	public String getName() {
		return name;
	}

	public Vertex getFromVertex() {
		return fromVertex;
	}

	public Vertex getToVertex() {
		return toVertex;
	}

	public Object getUserObject() {
		return userObject;
	}

	public String toString() {
		return name;
	}
}
