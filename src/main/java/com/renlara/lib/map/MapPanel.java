package com.renlara.lib.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Draws a MapModel: its vertices on a circle, in the order of a walk along the edges from the
 * vertex with the most edges so that neighbours sit side by side, and its edges as lines. A click
 * selects a vertex (in the selection model) or an edge (the "selectedEdge" property).
 */
public class MapPanel extends JComponent implements MapSelectionListener {

	/** Size of a vertex's shape */
	static final int VERTEX_WIDTH = 34;
	static final int VERTEX_HEIGHT = 22;
	/** How far from an edge a click still hits it */
	static final int EDGE_HIT = 4;

	/**
	 * This colour is used for a selected vertex's outline and label and for the selected edge.
	 */
	static final Color SELECTED = new Color(0, 90, 200);

	private MapModel model;
	private MapSelectionModel selectionModel;
	private Edge selectedEdge;

	public MapPanel(MapModel model) {
		this.model = model;
		// Each panel owns its selection model, whose events name this panel, and repaints when it
		// changes.
		selectionModel = new DefaultMapSelectionModel(this);
		selectionModel.addMapSelectionListener(this);
		setBackground(Color.white);
		setOpaque(true);
		setFont(UIManager.getFont("Label.font"));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				select(e.getPoint());
			}
		});
	}

	public MapModel getModel() {
		return model;
	}

	/** Shows another model, with nothing selected */
	public void setModel(MapModel model) {
		// The selection is cleared before the model is swapped, so the event's previous selection
		// holds the old model's vertices.
		selectionModel.clearSelection();
		setSelectedEdge(null);
		this.model = model;
		revalidate();
		// Layout runs now so the vertices have locations before the repaint; revalidate only
		// queues it.
		doLayout();
		repaint();
	}

	public MapSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public Edge getSelectedEdge() {
		return selectedEdge;
	}

	/** Selects an edge (null for none); tells the "selectedEdge" property listeners */
	public void setSelectedEdge(Edge edge) {
		Edge old = selectedEdge;
		selectedEdge = edge;
		// No event fires when the same edge is set again.
		firePropertyChange("selectedEdge", old, edge);
		repaint();
	}

	public void vertexSelectionChanged(MapSelectionEvent e) {
		repaint();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		// a circle with room for each vertex and its label
		int n = model == null ? 0 : model.getNumVertices();
		// The size grows by 50 pixels a vertex from 8 vertices on. For example, 12 vertices give
		// 600 high and 720 wide.
		int side = Math.max(360, n * 150 / 3);
		return new Dimension(side + 120, side);
	}

	/** Places the vertices on a circle that fits the panel */
	public void doLayout() {
		if (model == null)
			return;
		List order = layoutOrder();
		int n = order.size();
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		FontMetrics fm = getFontMetrics(getFont());
		// This leaves 80 pixels at each side, and a vertex and a label line above and below. For
		// example, 720 by 600 with a 16-pixel font gives min(280, 262) = 262; the radius is never
		// negative.
		int r = Math.max(0, Math.min(cx - 80, cy - VERTEX_HEIGHT - fm.getHeight()));
		for (int i = 0; i < n; i++) {
			// The walk starts at the top and runs clockwise, because screen y grows downward.
			double a = -Math.PI / 2 + 2 * Math.PI * i / n;
			Vertex v = (Vertex) order.get(i);
			v.setLocation(cx + (int) Math.round(r * Math.cos(a)), cy + (int) Math.round(r * Math.sin(a)));
		}
	}

	/** The vertices in circle order: walks along the edges, each part from its busiest vertex */
	List layoutOrder() {
		List left = new ArrayList(model.enumerateVertices());
		final Collection edges = model.enumerateEdges();
		// Busiest first, ties broken by name, so the same model always lays out the same way; a
		// null name would throw here.
		Collections.sort(left, new Comparator() {
			public int compare(Object a, Object b) {
				int d = degree((Vertex) b, edges) - degree((Vertex) a, edges);
				return d != 0 ? d : ((Vertex) a).getName().compareTo(((Vertex) b).getName());
			}
		});
		List order = new ArrayList();
		while (!left.isEmpty()) {
			// depth first from the busiest vertex left
			List stack = new ArrayList();
			// Each unconnected part starts from the busiest vertex not yet placed.
			stack.add(left.remove(0));
			while (!stack.isEmpty()) {
				Vertex v = (Vertex) stack.remove(stack.size() - 1);
				order.add(v);
				// Walking backwards keeps the indices valid while removing. The busiest neighbour
				// is pushed last, so it is placed next.
				for (int i = left.size() - 1; i >= 0; i--) {
					Vertex w = (Vertex) left.get(i);
					// A vertex leaves left when it is pushed, so each vertex is placed exactly
					// once.
					if (model.areNeighbors(v, w)) {
						left.remove(i);
						stack.add(w);
					}
				}
			}
		}
		return order;
	}

	/**
	 * A self-loop counts once, and vertices compare by identity.
	 */
	static int degree(Vertex v, Collection edges) {
		int d = 0;
		for (Iterator i = edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();
			if (e.getFromVertex() == v || e.getToVertex() == v)
				d++;
		}
		return d;
	}

	/** The vertex or edge at a point becomes the selection; nothing there clears it */
	void select(Point p) {
		// A vertex takes precedence over an edge under it.
		Vertex v = getVertexAt(p);
		if (v != null) {
			setSelectedEdge(null);
			selectionModel.setSelectedVertices(new Vertex[] { v });
			return;
		}
		selectionModel.clearSelection();
		setSelectedEdge(getEdgeAt(p));
	}

	public Vertex getVertexAt(Point p) {
		if (model == null)
			return null;
		for (Iterator i = model.enumerateVertices().iterator(); i.hasNext();) {
			Vertex v = (Vertex) i.next();
			// Where bounds overlap, the first vertex in model order wins.
			if (getVertexBounds(v).contains(p))
				return v;
		}
		return null;
	}

	public Edge getEdgeAt(Point p) {
		if (model == null)
			return null;
		for (Iterator i = model.enumerateEdges().iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();
			Point a = e.getFromVertex().getLocation();
			Point b = e.getToVertex().getLocation();
			// The distance is to the segment between the vertices, not to the whole line.
			if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= EDGE_HIT)
				return e;
		}
		return null;
	}

	/** The shape and label of a vertex */
	Rectangle getVertexBounds(Vertex v) {
		FontMetrics fm = getFontMetrics(getFont());
		Point c = v.getLocation();
		// The width grows to fit a long label; the height covers the shape, a 2-pixel gap and one
		// label line.
		int w = Math.max(VERTEX_WIDTH, fm.stringWidth(v.getLabel()));
		return new Rectangle(c.x - w / 2, c.y - VERTEX_HEIGHT / 2, w, VERTEX_HEIGHT + fm.getHeight() + 2);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(getBackground());
		// The panel is opaque, so it must paint its whole area.
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (model == null)
			return;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(getFont());

		// Edges are drawn first so that the vertices cover their ends.
		for (Iterator i = model.enumerateEdges().iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();
			Point a = e.getFromVertex().getLocation();
			Point b = e.getToVertex().getLocation();
			boolean sel = e == selectedEdge;
			g2.setColor(sel ? SELECTED : Color.darkGray);
			g2.setStroke(new BasicStroke(sel ? 3 : 1));
			g2.drawLine(a.x, a.y, b.x, b.y);
		}
		g2.setStroke(new BasicStroke(1));

		FontMetrics fm = g2.getFontMetrics();
		for (Iterator i = model.enumerateVertices().iterator(); i.hasNext();) {
			Vertex v = (Vertex) i.next();
			Point c = v.getLocation();
			// The shape keeps VERTEX_WIDTH; only the hit bounds widen for a long label.
			int x = c.x - VERTEX_WIDTH / 2;
			int y = c.y - VERTEX_HEIGHT / 2;
			g2.setColor(v.getColor());
			if (v.getShape() == Vertex.SHAPE_BOX)
				g2.fillRect(x, y, VERTEX_WIDTH, VERTEX_HEIGHT);
			else
				g2.fillOval(x, y, VERTEX_WIDTH, VERTEX_HEIGHT);
			g2.setColor(v.isSelected() ? SELECTED : Color.black);
			g2.setStroke(new BasicStroke(v.isSelected() ? 3 : 1));
			if (v.getShape() == Vertex.SHAPE_BOX)
				g2.drawRect(x, y, VERTEX_WIDTH, VERTEX_HEIGHT);
			else
				g2.drawOval(x, y, VERTEX_WIDTH, VERTEX_HEIGHT);
			g2.setStroke(new BasicStroke(1));
			// the label on the background, over the edges
			String label = v.getLabel();
			int lx = c.x - fm.stringWidth(label) / 2;
			int ly = y + VERTEX_HEIGHT + 2;
			// The label's background hides any edges crossing it.
			g2.setColor(getBackground());
			g2.fillRect(lx, ly, fm.stringWidth(label), fm.getHeight());
			g2.setColor(v.isSelected() ? SELECTED : Color.black);
			g2.drawString(label, lx, ly + fm.getAscent());
		}
	}
}
