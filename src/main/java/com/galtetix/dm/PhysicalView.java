package com.galtetix.dm;

import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTrapListenerIf;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The picture of the open device: its elements drawn over an off-screen image, their status
 * colours, the selection, popup menus and double-click dialogs. It also shows the traps the
 * device sends on the status line.
 */
public class PhysicalView extends JPanel implements SnmpTrapListenerIf {

	/** Every element of the device, parents before their children */
	public Array _elements = new Array();
	/** The selected elements */
	Vector _selection = new Vector();
	/**
	 * Drawn once by the caller of createOffScreenImage; paintComponent only copies it, then paints
	 * status and selection on top.
	 */
	Image _offScreen;
	/**
	 * While false, trapReceived drops every trap.
	 */
	boolean _registeredForTraps;
	DeviceManager _dm;

	public PhysicalView(DeviceManager dm) {
		_dm = dm;
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Selection happens on press, so a popup shown on press already sees the new
				// selection.
				select(e);
			}

			public void mouseReleased(MouseEvent e) {
				// Some platforms give the popup trigger on release, others on press; select
				// handles the press case.
				if (e.isPopupTrigger())
					popup(e);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					PhysicalElement el = elementAt(e.getX(), e.getY());
					if (el != null && el.getEditDialog() != null)
						dialogAction(el.getEditDialog(), el);
				}
			}
		});
	}

	/** An image of the given size the elements are drawn on; returns its Graphics. */
	public Graphics createOffScreenImage(int width, int height) {
		// BufferedImage rejects a zero or negative size, so each side is at least 1.
		_offScreen = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics g = _offScreen.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		// The preferred size follows the picture so an enclosing scroll pane can size to it.
		setPreferredSize(new Dimension(width, height));
		return g;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (_offScreen != null)
			g.drawImage(_offScreen, 0, 0, this);
		// Elements without a rectangle, or with zero width, get no status painted.
		for (int i = 0; i < _elements.size(); i++) {
			PhysicalElement e = (PhysicalElement) _elements.elementAt(i);
			if (e._rect != null && e._rect.width > 0)
				e.paintStatus(g);
		}
		g.setColor(Color.blue);
		for (int i = 0; i < _selection.size(); i++) {
			PhysicalElement e = (PhysicalElement) _selection.elementAt(i);
			// Two rings, 1 and 2 pixels outside the element's rectangle.
			g.drawRect(e._rect.x - 1, e._rect.y - 1, e._rect.width + 1, e._rect.height + 1);
			g.drawRect(e._rect.x - 2, e._rect.y - 2, e._rect.width + 3, e._rect.height + 3);
		}
	}

	/** The innermost element at a point */
	public PhysicalElement elementAt(int x, int y) {
		// Searches from the end: parents come before children, so the first hit is the innermost
		// element. A Splash is never returned, so it can't be selected or open a menu.
		for (int i = _elements.size() - 1; i >= 0; i--) {
			PhysicalElement e = (PhysicalElement) _elements.elementAt(i);
			if (e._rect != null && e._rect.contains(x, y) && !(e instanceof Splash))
				return e;
		}
		return null;
	}

	void select(MouseEvent ev) {
		PhysicalElement e = elementAt(ev.getX(), ev.getY());
		// Control toggles the element. Without Control, pressing an already selected element keeps
		// the whole selection so a popup can act on all of it; anywhere else the selection becomes
		// that one element, or empty.
		if (ev.isControlDown()) {
			if (e != null && !_selection.removeElement(e))
				_selection.addElement(e);
		} else if (e == null || !_selection.contains(e)) {
			_selection.clear();
			if (e != null)
				_selection.addElement(e);
		}
		selectionChanged();
		if (ev.isPopupTrigger())
			popup(ev);
	}

	void popup(MouseEvent ev) {
		PhysicalElement e = elementAt(ev.getX(), ev.getY());
		if (e == null)
			return;
		JPopupMenu menu = e.getMenu();
		if (menu != null && menu.getComponentCount() > 0)
			menu.show(this, ev.getX(), ev.getY());
	}

	void selectionChanged() {
		repaint();
		// The root is told only when it is the first element, that is, when this view shows it.
		if (Discover._root != null && !_elements.isEmpty() && _elements.elementAt(0) == Discover._root)
			Discover._root.elementSelectionChanged(getSelection());
	}

	public PhysicalElement[] getSelection() {
		// A copy, so callers can't change the selection through it.
		PhysicalElement[] selected = new PhysicalElement[_selection.size()];
		_selection.copyInto(selected);
		return selected;
	}

	/** Removes the device's elements. */
	public void clear() {
		_elements = new Array();
		_selection.clear();
		_offScreen = null;
		repaint();
	}

	public SnmpSession getSession() {
		return Discover.getSession();
	}

	/** Opens the dialog a Dialogs factory builds, for an element. */
	public void dialogAction(String method, PhysicalElement e) {
		DialogListener.getInstance().dialogAction(method, e);
	}

	/**
	 * true only sets the flag; false also removes this view from TrapLog.
	 */
	public void setRegisteredForTraps(boolean registered) {
		_registeredForTraps = registered;
		if (!registered)
			TrapLog.removeTrapListener(this);
	}

	/** A trap from the open device: shown on the status line and handed to the device. */
	public void trapReceived(final SnmpSession session, final SnmpPDU pdu) {
		if (!_registeredForTraps)
			return;
		// Traps arrive off the Swing thread; the status line and the device are updated on it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StringBuffer sb = new StringBuffer(TrapLog.getDateFormat().format(new Date()));
				sb.append(" trap from ").append(pdu.getHostAddress());
				// The first variable, sysUpTime, is skipped; the rest follow a colon, separated by
				// commas.
				Array vbl = pdu.getVariables();
				// the second variable of a v2 trap is snmpTrapOID
				for (int i = 1; i < vbl.size(); i++)
					sb.append(i == 1 ? ": " : ", ").append(((SnmpVarBind) vbl.elementAt(i)).getVar());
				_dm.setStatus(sb.toString());
				if (Discover._root != null)
					Discover._root.trapListener(session, pdu);
			}
		});
	}
}
