package com.galtetix.dm;

import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.jnm.SnmpIdList;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCallbackIf;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * One page of a DMDialog: a set of MIB variables shown in _container, with a row of buttons and a
 * status line below. Subclasses build the container, read the variables (get) and write the
 * changes (set); responses come back through processCallback on the event thread.
 */
public abstract class DMPanel implements SnmpCallbackIf, ActionListener {

	/** MIB variable -> label, used by trim before the prefixes */
	public static Properties _Aliases = new Properties();
	/** MIB variable -> units shown beside its value */
	public static Properties _Units = new Properties();
	/** Margin of the buttons */
	public static Insets _Insets = new Insets(2, 6, 2, 6);

	/** MIB variables; "-" entries are separators and "name.idx" names an instance */
	protected String[] _vars;
	protected String _title;
	protected String _help;
	/** Prefixes trim removes from the variable names */
	protected String[] _prefixes;
	/** The view of the variables: a JPanel or a JScrollPane */
	protected JComponent _container;
	protected MibNode[] _mibNodes;
	protected DMDialog _parent;
	protected boolean _isEditable;
	/** The panel shows one instance only, also in a dialog of several instances */
	protected boolean _noMultiple;
	/** The values must be read when the panel is next shown */
	protected boolean _needsRefresh = true;
	/**
	 * Until setIndex is called, variables are addressed with instance 0.
	 */
	protected int[] _index = { 0 };
	/** When the values were last requested */
	protected long _timeStamp;
	protected JPanel _buttonPanel;

	/** The panel with _container, the buttons and the status line, made by getPage */
	JPanel _page;
	JPanel _south;
	JLabel _status;

	/** setUse: the panel is in use while this variable exists at part of the panel's index */
	String _useVar;
	int _useFirst, _useLength;

	public DMPanel(String[] vars) {
		_vars = vars;
		_status = new JLabel(" ");
		// The status line goes in now so status can be set before build. The buttons join _south
		// later.
		_south = new JPanel(new BorderLayout());
		_south.add(_status, BorderLayout.SOUTH);
	}

	// ###############################################################
	// Hooks
	// ###############################################################

	/** Whether build has made the view */
	protected abstract boolean isBuilt();

	/** Makes the view of the variables and the buttons */
	protected abstract void build() throws SnmpException;

	/** Requests the values from the agent; they come back through processCallback */
	protected abstract void get();

	/** Handles a response or timeout, on the event thread */
	protected abstract void processCallback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut);

	/** Writes the changes to the agent. A panel without editable values has nothing to write. */
	protected void set() throws SnmpException {
	}

	/** The buttons: a String label, or Object[]{ImageIcon, tooltip, command} */
	protected Array getButtons() {
		Array b = new Array();
		b.addElement("Refresh");
		b.addElement("Close");
		b.addElement("Help");
		return b;
	}

	/** Makes the button row from getButtons, with this panel as the listener */
	protected void buildButtons() {
		// A rebuilt button row replaces the old one, so this may be called again after getButtons
		// changes.
		if (_buttonPanel != null)
			_south.remove(_buttonPanel);
		_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
		Array buttons = getButtons();
		for (int i = 0; i < buttons.size(); i++) {
			Object o = buttons.elementAt(i);
			AbstractButton b;
			if (o instanceof String) {
				// the command follows the text, so a relabelled button has a new command
				b = new JButton((String) o);
			} else {
				Object[] attr = (Object[]) o;
				b = new JButton((Icon) attr[0]);
				b.setToolTipText((String) attr[1]);
				// Icon buttons carry an explicit command because actionPerformed and getButton go
				// by its first letter.
				b.setActionCommand((String) attr[2]);
			}
			b.setMargin(_Insets);
			b.addActionListener(this);
			_buttonPanel.add(b);
			// _container must already be set, because bindShortcut puts the key on the view inside
			// it.
			bindShortcut(b);
		}
		_south.add(_buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * A button whose tooltip names a Ctrl key ("Paste  Ctrl+V") is clicked by that key in the view,
	 * before a table's own copy and paste keys.
	 */
	void bindShortcut(final AbstractButton b) {
		String tip = b.getToolTipText();
		int at = tip == null ? -1 : tip.indexOf("Ctrl+");
		if (at < 0)
			return;
		// For a scroll pane the key goes on the component inside it, not on the pane.
		JComponent view = _container instanceof JScrollPane
			? (JComponent) ((JScrollPane) _container).getViewport().getView() : _container;
		view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
			.put(KeyStroke.getKeyStroke("ctrl " + tip.charAt(at + 5)), b);
		view.getActionMap().put(b, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				b.doClick(0);
			}
		});
	}

	/** Hands the instance to the panel */
	protected void setIndex(int[] index) {
		_index = index;
	}

	/** Apply, Refresh, Close and Help, by the first letter of the command */
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by their first letter only, so a new command needs its own letter
		// and must not be empty.
		switch (((AbstractButton) e.getSource()).getActionCommand().charAt(0)) {
		case 'A':
			try {
				set();
				get();
			} catch (SnmpException ex) {
				setErrorStatus(ex.getMessage());
			}
			break;
		case 'R':
			// Refresh clears an old error before reading again.
			setStatus(" ");
			get();
			break;
		case 'C':
			closeAction();
			break;
		case 'H':
			helpAction();
			break;
		default:
		}
	}

	/** Passes the response to processCallback on the event thread */
	public void callback(final SnmpSession session, final int reqid, final SnmpPDU pdu, final boolean timedOut) {
		// callback may arrive on any thread, and Swing components may only be touched on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				processCallback(session, reqid, pdu, timedOut);
			}
		});
	}

	/** Releases what the panel holds beyond its dialog */
	public void dispose() {
		_parent = null;
	}

	public String toString() {
		return _title == null ? "" : _title;
	}

	// ###############################################################
	// Page, buttons and status line
	// ###############################################################

	/** The panel as it goes into the dialog */
	JPanel getPage() {
		if (_page == null) {
			_page = new JPanel(new BorderLayout());
			// _container is captured here; useScrollPane swaps it in the page as well if the page
			// already exists.
			_page.add(_container, BorderLayout.CENTER);
			_page.add(_south, BorderLayout.SOUTH);
		}
		return _page;
	}

	/** Puts the view into a scroll pane, for the table of several instances */
	void useScrollPane() {
		if (_container instanceof JScrollPane)
			return;
		if (_page != null)
			_page.remove(_container);
		// If the page has not been made yet, getPage picks up this scroll pane later.
		_container = new JScrollPane();
		if (_page != null)
			_page.add(_container, BorderLayout.CENTER);
	}

	/** The button whose command starts with ch, null if none */
	public AbstractButton getButton(char ch) {
		if (_buttonPanel == null)
			return null;
		for (int i = 0; i < _buttonPanel.getComponentCount(); i++)
			if (_buttonPanel.getComponent(i) instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) _buttonPanel.getComponent(i);
				String cmd = b.getActionCommand();
				if (cmd != null && cmd.length() > 0 && cmd.charAt(0) == ch)
					return b;
			}
		return null;
	}

	public void enableButton(char ch, boolean enabled) {
		AbstractButton b = getButton(ch);
		if (b != null)
			b.setEnabled(enabled);
	}

	public void setStatus(String text) {
		_status.setForeground(UIManager.getColor("Label.foreground"));
		// Empty text becomes a space so the label keeps its height.
		_status.setText(text == null || text.length() == 0 ? " " : text);
	}

	public void setErrorStatus(String text) {
		setStatus(text);
		// The colour is set after setStatus, which resets it to the normal label colour.
		_status.setForeground(Color.red);
	}

	/** Closes the dialog as its window's close box does */
	protected void closeAction() {
		if (_parent != null)
			_parent.dispatchEvent(new WindowEvent(_parent, WindowEvent.WINDOW_CLOSING));
	}

	protected void helpAction() {
		if (Discover._Dm != null)
			Discover._Dm.helpAction(_help, _container);
	}

	/** The tallest the dialog may grow: three quarters of the screen */
	public int getMaxHeight() {
		// A 1080 pixel high screen, for example, gives 810.
		return Toolkit.getDefaultToolkit().getScreenSize().height * 3 / 4;
	}

	// ###############################################################
	// Instances and session
	// ###############################################################

	public SnmpSession getSession() {
		if (_parent != null && _parent._session != null)
			return _parent._session;
		// Without a dialog, or with a dialog made without a session, the application's default
		// session is used.
		return Discover.getSession();
	}

	public int[] getIndex() {
		return _index;
	}

	/** The instance of a variable: the part after the first dot, else the panel's index */
	public int[] getIndex(String var) {
		int dot = var.indexOf('.');
		if (dot == -1)
			return getIndex();
		// "ifSpeed.3.1" gives {3, 1}. A part that is not a number throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(var.substring(dot + 1), ".");
		int[] index = new int[st.countTokens()];
		for (int i = 0; i < index.length; i++)
			index[i] = Integer.parseInt(st.nextToken());
		return index;
	}

	/** Whether the panel shows several instances, one a row */
	public boolean isMultiple() {
		return _parent != null && _parent._isMultiple && !_noMultiple;
	}

	/** The instances (int[]) of a dialog of several instances */
	public Array getMultipleIndeces() {
		// This is only valid while the panel belongs to a dialog.
		return _parent._multipleIndeces;
	}

	public int[] getMultipleIndex(int i) {
		return (int[]) getMultipleIndeces().elementAt(i);
	}

	/**
	 * The panel is in use only while var exists at the part of the panel's index that starts at
	 * first and is length long; DMDialog.evaluateUse disables its tab otherwise.
	 */
	public void setUse(String var, int first, int length) {
		_useVar = var;
		_useFirst = first;
		_useLength = length;
	}

	/** The instance of the setUse variable */
	int[] getUseIndex() {
		// Both bounds are clamped to the index. Index {1, 2, 3} with first 1 and length 5 gives
		// {2, 3}, and a first past the end gives an empty index.
		int first = Math.min(_useFirst, _index.length);
		int length = Math.min(_useLength, _index.length - first);
		int[] index = new int[length];
		System.arraycopy(_index, first, index, 0, length);
		return index;
	}

	// ###############################################################
	// MIB variables
	// ###############################################################

	/**
	 * The label of a variable: its alias if it has one, else the name without the longest of the
	 * panel's prefixes.
	 */
	public String trim(String var) {
		String alias = _Aliases.getProperty(var);
		if (alias != null)
			return alias;
		String prefix = null;
		// Prefixes {"if", "ifIn"} turn "ifInOctets" into "Octets". A name equal to a prefix is
		// left whole, so no label comes out empty.
		for (int i = 0; _prefixes != null && i < _prefixes.length; i++)
			if (_prefixes[i] != null && var.startsWith(_prefixes[i]) && var.length() > _prefixes[i].length()
					&& (prefix == null || _prefixes[i].length() > prefix.length()))
				prefix = _prefixes[i];
		return prefix == null ? var : var.substring(prefix.length());
	}

	/** Read-write and read-create variables can be changed */
	protected boolean isEditable(MibNode mibNode) {
		return mibNode.getAccess() == MibNode.READ_WRITE || mibNode.getAccess() == MibNode.READ_CREATE;
	}

	/** Gives the editable enumerated columns a combo box of their labels */
	protected void addEnumCellEditor(KTable table, MibNode[] mibNodes, boolean[] editable, String[] headers,
			int firstCol) {
		for (int i = 0; i < mibNodes.length; i++) {
			int col = i + firstCol;
			MibEnum[] enums = mibNodes[i].getEnums();
			// Bit sets are skipped because a combo box picks one label while a bit set can hold
			// several.
			if (enums == null || !editable[col] || isBitSet(mibNodes[i]))
				continue;
			String[] labels = new String[enums.length];
			for (int j = 0; j < enums.length; j++)
				labels[j] = enums[j].getLabel();
			table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JComboBox(labels)));
		}
	}

	/** Sizes the columns to their contents and the view to the table, up to getMaxHeight */
	protected void packTable(KTable table) {
		Util.initColumnSizes(table, 8);
		Dimension d = table.getPreferredSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The table is at least three rows high even when empty. The viewport is capped at 90% of
		// the screen width and at getMaxHeight less 150, which is 660 on a 1080 pixel high screen.
		int height = Math.max(d.height, table.getRowHeight() * 3);
		table.setPreferredScrollableViewportSize(new Dimension(Math.min(d.width, screen.width * 9 / 10),
				Math.min(height, getMaxHeight() - 150)));
	}

	/**
	 * One SET of the cells changed in the model, null when none changed. Column firstCol + i holds
	 * _mibNodes[i]; the last slot of each row holds its index (int[]).
	 */
	protected SnmpPDU setChangedCells(KTableModel model, int firstCol) throws SnmpException {
		SnmpPDU pdu = null;
		Array rows = model.getData();
		for (int r = 0; r < rows.size(); r++) {
			Object[] row = (Object[]) rows.elementAt(r);
			for (int i = 0; i < _mibNodes.length; i++) {
				int col = i + firstCol;
				if (!model.isChanged(r, col))
					continue;
				// The PDU is made on the first change only, so null tells the caller there is
				// nothing to send.
				if (pdu == null)
					pdu = new SnmpPDU((byte) -93, new Array()); // set request
				int[] index = (int[]) row[row.length - 1];
				pdu.addVar(new SnmpOID(_mibNodes[i].getOid(), index),
						toVar(_mibNodes[i], row[col], model.getHeaders()[col]));
			}
		}
		return pdu;
	}

	/** A cell's value as the variable's type; enumerations by label, bit sets as labels separated by commas */
	SnmpVar toVar(MibNode node, Object cell, String name) throws SnmpException {
		// A cell that already holds an SnmpVar is sent as it is.
		if (cell instanceof SnmpVar)
			return (SnmpVar) cell;
		String text = cell == null ? "" : cell.toString().trim();
		try {
			MibEnum[] enums = node.getEnums();
			if (enums != null) {
				if (isBitSet(node)) {
					int bits = 0;
					StringTokenizer st = new StringTokenizer(text, ",");
					while (st.hasMoreTokens())
						bits |= enumValue(enums, st.nextToken().trim());
					return new SnmpInt(bits);
				}
				return new SnmpInt(enumValue(enums, text));
			}
			switch (node.getType()) {
			case 2: // integer
				int value = Integer.parseInt(text);
				// A hi of 0 means no range is checked.
				if (node.getHi() != 0 && (value < node.getLo() || value > node.getHi()))
					throw new NumberFormatException("value must be from " + node.getLo() + " to " + node.getHi());
				return new SnmpInt(value);
			case 71: // unsigned integer
				long u = Long.parseLong(text);
				// The allowed range is 0 to 4294967295, that of an unsigned 32-bit value.
				if (u < 0 || u > 0xffffffffL)
					throw new NumberFormatException("value must be from 0 to " + 0xffffffffL);
				return new SnmpUnsignedInt(u);
			case 64: // IP address
				return new SnmpIpAddress(text);
			default:
				String tc = node.getTCLabel();
				if ("IdList".equals(tc))
					return new SnmpIdList(text);
				if ("DisplayString".equals(tc))
					return new SnmpString(text, true);
				SnmpString s = new SnmpString(text);
				// octet strings are limited by their length in bytes
				if (node.getMaxWidth() > 0 && node.getMaxWidth() < s.getValue().length)
					throw new NumberFormatException("maximum bytes is " + node.getMaxWidth());
				return s;
			}
		} catch (NumberFormatException ex) {
			// Integer.parseInt's own message begins "For input string" and is replaced by
			// "expected integer". Messages from the range checks are kept, and every error is
			// prefixed with the column name.
			throw new SnmpException(name + ": " + (ex.getMessage() != null && !ex.getMessage().startsWith("For input")
					? ex.getMessage() : "expected integer"));
		} catch (SnmpException ex) {
			throw new SnmpException(name + ": " + ex.getMessage());
		}
	}

	static int enumValue(MibEnum[] enums, String label) throws NumberFormatException {
		MibEnum e = MibEnum.get(enums, label);
		if (e == null)
			throw new NumberFormatException("unknown value " + label);
		return e.getValue();
	}

	static boolean isBitSet(MibNode node) {
		return node.getTCLabel() != null && node.getTCLabel().startsWith("BitSet");
	}

	/**
	 * What a table cell shows for a value: the enumeration label (labels of the set bits for a bit
	 * set), the port names of a PortSet, the ids of an IdList, the MibVariableFormat text, else the
	 * value itself; null for no such instance.
	 */
	protected Object toCell(MibNode node, SnmpVar v, String var) {
		// A missing value or type 5, which marks no such instance, gives null.
		if (v == null || v.getType() == 5)
			return null;
		MibEnum[] enums = node.getEnums();
		if (enums != null) {
			if (v.getType() == 2 && isBitSet(node)) {
				int bits = ((SnmpInt) v).getValue();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < enums.length; i++)
					if ((bits & enums[i].getValue()) != 0)
						sb.append(sb.length() > 0 ? ", " : "").append(enums[i].getLabel());
				return sb.toString();
			}
			if (v.getType() == 2)
				return MibEnum.getLabel(enums, ((SnmpInt) v).getValue());
			if (v.getType() == 4)
				return bitsToString(((SnmpString) v).getValue(), enums);
		}
		String tc = node.getTCLabel();
		if (v.getType() == 4 && "PortSet".equals(tc))
			return new PortSet(((SnmpString) v).getValue(), Discover._IfIndexIf);
		if (v.getType() == 4 && "IdList".equals(tc))
			return new SnmpIdList((SnmpString) v);
		String text = getMibVariableFormat(var, v);
		if (text != null)
			return text;
		return v;
	}

	/**
	 * The labels of the bits set in an octet string, separated by ", ". Bit n is (0x80 >> n % 8)
	 * of byte n / 8, n being the enumeration's value.
	 */
	protected String bitsToString(byte[] bits, MibEnum[] enums) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < enums.length; i++) {
			int n = enums[i].getValue();
			// Value 9 tests 0x40 of byte 1. Values beyond the end of the string count as unset.
			if (n >= 0 && n / 8 < bits.length && (bits[n / 8] & (0x80 >> (n % 8))) != 0) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(enums[i].getLabel());
			}
		}
		return sb.toString();
	}

	/**
	 * The device's text for a value, from the static format(String var, SnmpVar v) of the chassis's
	 * MibVariableFormat class; null when there is no such class or method, or no text.
	 */
	protected String getMibVariableFormat(String var, SnmpVar v) {
		if (Discover.getRoot() == null)
			return null;
		try {
			Class c = Discover.getRoot().getMibVariableFormatClass();
			if (c == null)
				return null;
			// The method is looked up by reflection on each call, so a chassis without the class
			// or method simply gets no text.
			Method m = c.getMethod("format", new Class[] { String.class, SnmpVar.class });
			return (String) m.invoke(null, new Object[] { var, v });
		} catch (Exception ex) {
			return null;
		} catch (LinkageError ex) {
			return null; // the class is not there
		}
	}
}
