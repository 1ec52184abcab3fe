package com.galtetix.dm;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A part of a device shown in the physical view: a chassis, card, port, power supply or LED.
 * An element is drawn from its bitmap at _rect; its children, their positions and indices come
 * from the hooks getChildren, getChildPos, getChildSubclass and getChildIndex. Elements with
 * status variables are polled by PhysicalStatus and show their status as a colour.
 */
public abstract class PhysicalElement implements ActionListener {

	/** Status before the first poll, and after a failed one */
	public static final int STATUS_UNKNOWN = -1;

	/**
	 * The instance index of this element. toString shows its first entry.
	 */
	public int[] _index;
	/** Where this element's status variables start in the poll response; 0 when it has none */
	public int _statusVarBindListOffset;
	public Image _image;
	public Rectangle _rect;

	PhysicalView _view;
	PhysicalElement _parent;
	protected int _status = STATUS_UNKNOWN;

	public int[] getIndex() {
		return _index;
	}

	public void setView(PhysicalView view) {
		_view = view;
	}

	public PhysicalView getView() {
		return _view;
	}

	public PhysicalElement getParent() {
		return _parent;
	}

	/** The bitmap file in /bitmaps/, null when the element has no picture of its own */
	public String getBitmap() {
		return null;
	}

	/** The element classes this element holds, null when none */
	public Class[] getChildren() {
		return null;
	}

	/** The positions of the children of a class, relative to this element's bitmap */
	public int[][] getChildPos(Class child) {
		return null;
	}

	/** The index of the idx-th child of a class */
	public int[] getChildIndex(Class child, int idx) {
		return null;
	}

	/** The class to create at each position of a child class; a null entry leaves the position empty */
	public Class[] getChildSubclass(Class child) {
		// By default every position of a child class gets that class itself.
		return new Class[] { child };
	}

	/** The Dialogs factory that edits this element, or null */
	public String getEditDialog() {
		return null;
	}

	/** The Dialogs factory that graphs this element, or null */
	public String getGraphDialog() {
		return null;
	}

	/** The status variables polled for this element, or null */
	public String[] getStatusVar() {
		return null;
	}

	/** The instance of the status variables */
	public int[] getStatusVarIndex(int[] index) {
		// By default the element's own index is used as the instance, unchanged.
		return index;
	}

	/** Several instances of each status variable, or null for the single one of getStatusVarIndex */
	public int[][] getStatusVarIndices(int[] index) {
		return null;
	}

	/** Takes the element's status from its first polled variable. */
	public void setStatus(Array vbl, int offset, PhysicalView view) {
		// offset is this element's _statusVarBindListOffset in the joined response. A value that
		// is not an integer leaves the status unknown.
		SnmpVar v = ((SnmpVarBind) vbl.elementAt(offset)).getVar();
		_status = v instanceof SnmpInt ? ((SnmpInt) v).getValue() : STATUS_UNKNOWN;
	}

	/** The element no longer answers: its status is unknown. */
	public void disable() {
		_status = STATUS_UNKNOWN;
	}

	public int getStatus() {
		return _status;
	}

	/** The colour that shows the status, or null when the element shows none */
	public Color getStatusColor() {
		return null;
	}

	/** Draws the status over the bitmap. */
	public void paintStatus(Graphics g) {
		Color c = getStatusColor();
		if (c != null) {
			g.setColor(c);
			// The fill is inset by one pixel so the gray border drawn next stays visible. A 10 by
			// 6 rect at (0,0) fills 8 by 4 at (1,1), and the border covers pixels 0 to 9 across.
			g.fillRect(_rect.x + 1, _rect.y + 1, _rect.width - 2, _rect.height - 2);
		}
		g.setColor(Color.gray);
		g.drawRect(_rect.x, _rect.y, _rect.width - 1, _rect.height - 1);
	}

	/** The element's popup menu: Properties and Graph where it has those dialogs. */
	public JPopupMenu getMenu() {
		// An element with neither dialog gets an empty menu titled by toString.
		return buildMenu(new String[] { "" }, this);
	}

	/**
	 * A popup menu of items; an empty item stands for the element's Properties and Graph items.
	 */
	public JPopupMenu buildMenu(String[] items, ActionListener l) {
		JPopupMenu menu = new JPopupMenu(toString());
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 0)
				menu.add(new JMenuItem(items[i])).addActionListener(l);
			else {
				if (getEditDialog() != null)
					menu.add(new JMenuItem("Properties...")).addActionListener(l);
				if (getGraphDialog() != null)
					menu.add(new JMenuItem("Graph...")).addActionListener(l);
			}
		}
		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		// The source must be a JMenuItem. Items are told apart by first letter only, so a custom
		// item beginning with P or G also opens the edit or graph dialog.
		String cmd = ((JMenuItem) e.getSource()).getText();
		if (cmd.startsWith("P") && getEditDialog() != null)
			getView().dialogAction(getEditDialog(), this);
		else if (cmd.startsWith("G") && getGraphDialog() != null)
			getView().dialogAction(getGraphDialog(), this);
	}

	/**
	 * Asks to confirm, then sets var.index to value. Returns true when the device took it.
	 */
	public boolean apply(String confirm, String var, SnmpVar value, int index) {
		// Cancel, or closing the dialog, returns false and sends nothing.
		if (JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(getView()), confirm,
			DeviceManager._AppName, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return false;
		try {
			// An SNMP error is shown to the user and gives false instead of propagating.
			getView().getSession().set(new SnmpOID(MibNode.get(var).getOid(), index), value);
			return true;
		} catch (SnmpException ex) {
			Util.errorMessage(getView(), var + ": " + ex.getMessage());
			return false;
		}
	}

	public String toString() {
		String name = getClass().getName();
		// A class named Port with index {3} gives "Port 3". A null or empty index gives just
		// "Port".
		return name.substring(name.lastIndexOf('.') + 1) + (_index != null && _index.length > 0 ? " " + _index[0] : "");
	}
}
