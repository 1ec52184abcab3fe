package com.renlara.lib.map;

import java.awt.Color;
import java.awt.Point;

/**
 * A vertex of a map: a named object drawn as an oval or a box with a label under it. The name
 * identifies it in its MapModel.
 */
public class Vertex {

	public static final int SHAPE_OVAL = 0;
	public static final int SHAPE_BOX = 1;

	private String name;
	private String label;
	private Object userObject;
	/**
	 * Defaults: an oval, light grey, at the origin, not selected.
	 */
	private int shape = SHAPE_OVAL;
	private Color color = Color.lightGray;
	private Point location = new Point();
	/**
	 * The selection model sets this flag, and MapPanel paints from it without asking the model.
	 */
	private boolean selected;

	/**
	 * @param name identifies the vertex in its model
	 * @param label the text drawn with it
	 * @param userObject what the vertex stands for
	 */
	public Vertex(String name, String label, Object userObject) {
		this.name = name;
		this.label = label;
		this.userObject = userObject;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Object getUserObject() {
		return userObject;
	}

	public int getShape() {
		return shape;
	}

	/** SHAPE_OVAL or SHAPE_BOX */
	public void setShape(int shape) {
		// Any value other than SHAPE_BOX is drawn as an oval.
		this.shape = shape;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** The centre of the vertex in its MapPanel */
	public Point getLocation() {
		// This returns the stored Point itself. setLocation replaces it rather than changing it,
		// so a Point returned earlier keeps the old position.
		return location;
	}

	public void setLocation(int x, int y) {
		location = new Point(x, y);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String toString() {
		// This is the label, which may differ from the name.
		return label;
	}
}
