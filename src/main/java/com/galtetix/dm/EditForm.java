package com.galtetix.dm;

import com.galtetix.lib.jnm.IpUtil;
import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.jnm.SnmpIdList;
import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.ChangedCellRenderer;
import com.galtetix.lib.ui.CheckBoxPanel;
import com.galtetix.lib.ui.DialogSeparator;
import com.galtetix.lib.ui.DialogUtil;
import com.galtetix.lib.ui.FieldPanel;
import com.galtetix.lib.ui.GroupButtonPanel;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.ui.RadioButtonPanel;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Base class to implement forms
 */
public class EditForm extends DMPanel implements ActionListener,
		TableModelListener {
	/** Normal foreground color */
	static final Color _FgColor = (Color) UIManager.getDefaults().get(
			"Label.foreground");
	/** MIB variables display components */
	protected JComponent[] _values;
	/** MIB variable labels */
	protected JLabel[] _labels;
	/** MIB enumeration rules */
	protected EnumRule[] _enumRule;
	/** Field change listener */
	protected ChangedFieldListener _changeListener;
	/** Table for displaying mulitple instances */
	protected KTable _table;
	/** Table model */
	protected KTableModel _tableModel;
	/** Holds the results of the query */
	protected Array _data;
	/** Current multiple instance row */
	int _multipleRow;
	/** Default number of columns for enum type widgets */
	int[] _enumGrid;
	/** Set when refresh button is pressed */
	protected boolean _isRefresh;

	/**
	 * Constructor. Initializes the form.
	 * 
	 * @param vars
	 *            Array of MIB variables and GUI elements
	 * @see com.galtetix.lib.ui.DialogSeparator
	 */
	public EditForm(String[] vars) {
		super(vars);
		_container = new JPanel(new GridBagLayout());
	}

	/**
	 * Whether the panel has been initialized
	 */
	protected boolean isBuilt() {
		return _mibNodes != null;
	}

	/**
	 * Creates this form using GUI components. Allocates storage for MIB
	 * variables.
	 * 
	 */
	protected void build() {
		if (isMultiple())
			buildTable();
		else
			buildForm();
		buildButtons();
	}

	/**
	 * Build the panel form to contain MIB variables
	 */
	protected void buildForm() {
		_labels = new JLabel[_vars.length];
		_values = new JComponent[_vars.length];
		_mibNodes = new MibNode[_vars.length];
		// Entries starting with '-' become separators titled by the remaining text. They keep a
		// null MIB node, and set, get and resetChanges rely on that null to skip them.
		for (int i = 0; i < _values.length; i++)
			if (_vars[i].charAt(0) == '-') {
				if (_vars[i].length() <= 1)
					_values[i] = new DialogSeparator();
				else
					_values[i] = new DialogSeparator(_vars[i].substring(1));
			} else {
				// Text after the first dot is the instance part. Only the part before it names the
				// MIB node; getIndex works from the full string.
				int dotPos = _vars[i].indexOf('.');
				if (dotPos == -1) {
					_mibNodes[i] = MibNode.get(_vars[i]);
				} else {
					_mibNodes[i] = MibNode.get(_vars[i].substring(0, dotPos));
				}
				if (isEditable(_mibNodes[i])) {
					_values[i] = buildComponent(_vars[i], _mibNodes[i], i);
					addChangeListener(i);
					_isEditable = true;
				} else {
					_values[i] = buildNonEditableComponent(_vars[i],
							_mibNodes[i], i);
				}
				if (!(_values[i] instanceof JCheckBox))
					_labels[i] = createFormLabel(_vars[i]);
			}
		// Enum rules are wired after all components exist. Each rule's _srcIndex must point at a
		// RadioButtonPanel and _enum must match one of its button labels, or the cast or lookup
		// fails.
		if (_enumRule != null) {
			EnumRuleListener erl = new EnumRuleListener();
			for (int i = 0; i < _enumRule.length; i++) {
				JToggleButton rb = ((RadioButtonPanel) _values[_enumRule[i]._srcIndex])
						.getButton(_enumRule[i]._enum);
				rb.addActionListener(erl);
			}
		}
		layoutForm();
	}

	/**
	 * Create a label for the current MIB variable.
	 * 
	 * @param mibVar
	 *            MIB variable
	 * @return JLabel using the MIB variable label
	 */
	protected JLabel createFormLabel(String mibVar) {
		return new JLabel(trim(mibVar) + ":", JLabel.RIGHT);
	}

	/**
	 * Adds the components to the panel
	 * 
	 */
	protected void layoutForm() {
		DialogUtil.buildPanel(_container, _labels, _values);
	}

	/**
	 * Creates a table to view multiple entities
	 */
	protected void buildTable() {
		_tableModel = new KTableModel();
		_tableModel.setErrorComponent(_parent);
		// drop separator entries, only MIB variables become columns
		int numMibVars = 0;
		for (int i = 0; i < _vars.length; i++)
			if (_vars[i].charAt(0) != '-')
				numMibVars++;
		if (numMibVars != _vars.length) {
			String[] vars = new String[numMibVars];
			for (int i = 0, j = 0; i < _vars.length; i++)
				if (_vars[i].charAt(0) != '-')
					vars[j++] = _vars[i];
			_vars = vars;
		}

		// Column 0 is the row name column, so header and editable arrays are one longer than
		// _vars. MIB variable i appears in column i+1.
		String[] headers = new String[_vars.length + 1];
		headers[0] = " ";
		boolean[] editable = new boolean[_vars.length + 1];
		_mibNodes = new MibNode[_vars.length];
		for (int i = 0; i < _vars.length; i++) {
			_mibNodes[i] = MibNode.get(_vars[i]);
			editable[i + 1] = _mibNodes[i].getAccess() == MibNode.READ_WRITE;
			if (!_isEditable && _mibNodes[i].getAccess() == MibNode.READ_WRITE)
				_isEditable = true;
			headers[i + 1] = trim(_vars[i]);
		}
		_tableModel.setHeaders(headers);
		_tableModel.setEditable(editable);

		_data = new Array(getMultipleIndeces().size());
		for (int i = 0; i < getMultipleIndeces().size(); i++) {
			// Row layout: slot 0 holds the row name, slots 1.._vars.length hold one cell per MIB
			// column, and the last slot holds the int[] index. The slot before the last is left
			// unused. For 4 variables a row has 7 slots and the index sits in slot 6.
			Object[] row = new Object[_vars.length + 3];
			// add index for easy lookup in changed methods
			row[row.length - 1] = getMultipleIndeces().elementAt(i);
			// Only the first element of the stored index is treated as the interface index for the
			// row's name column. The whole array stays in the last slot of the row and is used to
			// build OIDs.
			int rowIndex = ((int[]) getMultipleIndeces().elementAt(i))[0];
			row[0] = Discover.getRoot().ifIndexToName(rowIndex);
			_data.addElement(row);
		}
		_tableModel.setData(_data);
		_tableModel.addTableModelListener(this);
		_table = new KTable(_tableModel);

		// show columns in fixed width regardless of contents
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_table.setCellSelectionEnabled(true);
		_table.getTableHeader().setReorderingAllowed(false);

		_table.setDefaultRenderer(Object.class, new ChangedCellRenderer());
		// The Number renderer is cleared so numeric cells go through the Object renderer above,
		// which shows change highlighting.
		_table.setDefaultRenderer(Number.class, null);
		_table.setDefaultEditor(Object.class, new BoldEditor(this,
				new JTextField()));
		_table.setDefaultEditor(PortSet.class,
				EditTable._PortSetCellEditor);
		addEnumCellEditor(_table, _mibNodes, editable, headers, 1);
		JScrollPane sp = (JScrollPane) _container;
		sp.setViewportView(_table);
		packTable(_table);
	}

	public void tableChanged(TableModelEvent e) {
		// Apply is enabled only for an update event while the model reports unapplied changes. A
		// null event or a structural change disables it.
		boolean enable = e != null && e.getType() == TableModelEvent.UPDATE
				&& _tableModel.isChanged();
		enableButton('A', enable);
	}

	/**
	 * Creates a component that is not editable
	 */
	protected JComponent buildNonEditableComponent(String mibVar,
			MibNode mibNode, int index) {
		JLabel comp = new JLabel();
		comp.setFont(ChangedCellRenderer.getNormalFont());
		comp.setForeground(Color.black);
		return comp;
	}

	/**
	 * Create proper component for mibVar
	 */
	protected JComponent buildComponent(String mibVar, MibNode mibNode,
			int index) {
		String tc = mibNode.getTCLabel();
		if (tc != null) {
			if (tc.equals("TruthValue")) {
				return new JCheckBox(trim(mibVar));
			} else if (tc.equals("InterfaceIndex"))
				return new DMPortChooser(mibVar, this);
			else if (tc.equals("PortSet"))
				return new DMPortSet(mibVar, this);
		}
		if (mibNode.getEnums() != null) {
			MibEnum[] enums = mibNode.getEnums();
			String[] choices = new String[enums.length];
			for (int j = 0; j < enums.length; j++)
				choices[j] = enums[j].getLabel();
			int grid = getEnumGrid(index);
			// Fewer than two full rows of choices are shown in a single row. With the default grid
			// of 3, five choices go in one row of 5, while six stay in rows of 3.
			if (choices.length < grid * 2)
				grid = choices.length; // display in one row only
			if (tc != null && tc.startsWith("BitSet"))
				return new CheckBoxPanel(choices, grid);
			else
				return new RadioButtonPanel(choices, grid);
		} else {
			// Widths above 31 become 0, which leaves the field at its default column count instead
			// of sizing it to the MIB maximum.
			int width = mibNode.getMaxWidth();
			if (width > 31)
				width = 0;
			if (tc != null && tc.equals("Password"))
				return new JPasswordField(width);
			else if (mibNode.getType() == 2 // integer
					&& mibNode.getHi() != 0)
				return new FieldPanel(width, mibNode.getLo(), mibNode.getHi(),
						_Units.getProperty(mibVar));

			String units = _Units.getProperty(mibVar);
			if (units == null)
				return new JTextField(width);
			else
				return new FieldPanel(width, new JLabel(units));
		}
	}

	/**
	 * Sets the number of columns for the enumeration type based on the order of
	 * the MIB variable.
	 * 
	 * @param index
	 *            Order of MIB variable
	 * @param grid
	 *            Number of grid columns
	 */
	public void setEnumGrid(int index, int grid) {
		// The grid array is sized from _vars, so this must be called before build. In table mode
		// _vars shrinks afterwards.
		if (_enumGrid == null)
			_enumGrid = new int[_vars.length];
		_enumGrid[index] = grid;
	}

	/**
	 * Return the number of columns this enumeration MIB variable uses
	 */
	protected int getEnumGrid(int index) {
		// A grid value of 0 or less, or no grid set at all, falls back to 3 columns.
		return _enumGrid != null && _enumGrid[index] > 0 ? _enumGrid[index] : 3;
	}

	/**
	 * Returns the list of buttons for this window. Derived classes can override
	 * this to add buttons.
	 */
	protected Array getButtons() {
		Array b = new Array();
		if (_isEditable)
			b.addElement("Apply");
		b.addElement("Refresh");
		b.addElement("Close");
		b.addElement("Help");
		return b;
	}

	/**
	 * Return the value displayed in the component given the MIB variable order
	 * 
	 * @param index
	 *            MIB variable order
	 */
	protected SnmpVar getComponentValue(int index)
			throws NumberFormatException, SnmpException {
		if (_values[index] instanceof JTextField)
			return getVarFromString(((JTextField) _values[index]).getText(),
					index);
		else if (_values[index] instanceof JCheckBox)
			return new SnmpInt(((JCheckBox) _values[index]).isSelected() ? 1
					: 2);
		else if (_values[index] instanceof RadioButtonPanel) {
			int selected = ((RadioButtonPanel) _values[index]).getSelected();
			if (selected == -1)
				throw new SnmpException("Please make a selection for "
						+ trim(_vars[index]));
			MibEnum[] enums = _mibNodes[index].getEnums();
			return new SnmpInt(enums[selected].getValue());
		} else if (_values[index] instanceof CheckBoxPanel) {
			Array selected = ((CheckBoxPanel) _values[index])
					.getSelectedList();
			// BitSet values are ORed from the enum values of the checked boxes. An empty selection
			// sends 0.
			int bitsetVal = 0;
			if (selected.size() > 0) {
				MibEnum[] enums = _mibNodes[index].getEnums();
				for (int i = 0; i < selected.size(); i++) {
					int selIndex = ((Integer) selected.elementAt(i))
							.intValue();
					bitsetVal |= enums[selIndex].getValue();
				}
			}
			return new SnmpInt(bitsetVal);
		} else if (_values[index] instanceof DMPortChooser) {
			String ifName = ((DMPortChooser) _values[index]).getText();
			// "0" means no interface and is sent as is
			if (ifName.equals("0"))
				return new SnmpInt(0);
			else if (ifName.equals(""))
				throw new NumberFormatException("Bad port");
			else
				return new SnmpInt(Discover._IfIndexIf.nameToIfIndex(ifName));
		} else if (_values[index] instanceof DMPortSet) {
			return ((DMPortSet) _values[index])._set;
		} else if (_values[index] instanceof FieldPanel)
			return getVarFromString(((FieldPanel) _values[index]).getText(),
					index);
		else
			// skip DialogSeparator
			return null;
	}

	/**
	 * Convert string to proper type of SnmpVar
	 * 
	 * @param text
	 *            Value of entry
	 * @param index
	 *            MIB variable order
	 */
	protected SnmpVar getVarFromString(String text, int index)
			throws SnmpException {
		try {
			// Type codes follow the SNMP tags used here: 2 INTEGER, 64 IpAddress, 71 unsigned.
			// Anything else is sent as an octet string.
			if (_mibNodes[index].getType() == 2) { // integer
				if (_mibNodes[index].getHi() != 0
						&& (_values[index] instanceof FieldPanel))
					return new SnmpInt(((FieldPanel) _values[index]).getInt());
				return new SnmpInt(Integer.parseInt(text));
			} else if (_mibNodes[index].getType() == 71) // unsigned integer
				return new SnmpUnsignedInt(Integer.parseInt(text));
			else if (_mibNodes[index].getType() == 64) // IP address
				return new SnmpIpAddress(text);
			else {
				String tcLabel = _mibNodes[index].getTCLabel();
				if (tcLabel != null && tcLabel.equals("IdList"))
					return new SnmpIdList(text);
				else if (tcLabel != null && tcLabel.equals("DisplayString"))
					return new SnmpString(text, true);
				else {
					SnmpString s = new SnmpString(text);
					// Plain octet strings are limited by byte length, not by character count.
					if (_mibNodes[index].getMaxWidth() < s.getValue().length)
						throw new NumberFormatException("maximum bytes is "
								+ _mibNodes[index].getMaxWidth());
					return s;
				}
			}
		} catch (NumberFormatException ex) {
			// A NumberFormatException with no message comes from integer parsing, hence the
			// "expected integer" text.
			if (ex.getMessage() != null)
				throw (new SnmpException(_vars[index] + ": " + ex.getMessage()));
			else
				throw (new SnmpException(_vars[index] + ": expected integer"));
		}
	}

	/**
	 * Set display text of component given the MIB variable order. Converts
	 * value to string.
	 * 
	 * @param i
	 *            MIB variable order
	 * @param v
	 *            SnmpVariable to convert to text
	 */
	protected void setComponentValue(int i, SnmpVar v) {
		if (_values[i] instanceof JLabel) {
			JLabel l = (JLabel) _values[i];
			MibEnum[] enums = _mibNodes[i].getEnums();
			if (enums != null) {
				// An enum shown in a label is read either as an integer enum (type 2) or as an
				// octet string bit set (type 4). Any other type leaves the label unchanged.
				if (v.getType() == 2) // integer
					l.setText(MibEnum.getLabel(enums, ((SnmpInt) v).getValue()));
				else if (v.getType() == 4) // octet string
					l.setText(bitsToString(((SnmpString) v).getValue(), enums));
			} else {
				String value = getMibVariableFormat(_vars[i], v);
				if (value != null)
					l.setText(value);
				else {
					String units = _Units.getProperty(_vars[i]);
					if (units != null)
						l.setText(v + " " + units);
					else
						l.setText(v.toString());
				}
			}
		} else if (_values[i] instanceof JTextField)
			((JTextField) _values[i]).setText(v.toString());
		else if (_values[i] instanceof JCheckBox)
			((JCheckBox) _values[i]).setSelected(((SnmpInt) v).getValue() == 1);
		else if (_values[i] instanceof GroupButtonPanel)
			setGroupButtonPanel((GroupButtonPanel) _values[i],
					_mibNodes[i].getEnums(), ((SnmpInt) v).getValue());
		else if (_values[i] instanceof DMPortChooser)
			((DMPortChooser) _values[i]).setText(Discover._IfIndexIf
					.ifIndexToName(((SnmpInt) v).getValue()));
		else if (_values[i] instanceof DMPortSet)
			((DMPortSet) _values[i]).setMembers(new PortSet(
					((SnmpString) v).getValue(), Discover._IfIndexIf));
		else if (_values[i] instanceof FieldPanel)
			((FieldPanel) _values[i]).setText(v.toString());
	}

	/**
	 * Writes modified variables to the agent
	 * 
	 */
	protected void set() throws SnmpException {
		if (isMultiple()) {
			// An open cell edit is committed first so its value is counted in the changed cells.
			if (_table.isEditing()) {
				_table.getCellEditor().stopCellEditing();
			}
			SnmpPDU pdu = setChangedCells(_tableModel, 1);
			if (pdu != null)
				sendPdu(pdu);
			enableButton('A', false);
		} else {
			SnmpPDU pdu = null;
			// Only editable fields whose font shows a change are sent, all in one set request. The
			// PDU is created on the first change, so no request goes out when nothing changed.
			for (int i = 0; i < _mibNodes.length; i++)
				if (_mibNodes[i] != null && isEditable(_mibNodes[i])
						&& isChanged(i)) {
					if (pdu == null)
						pdu = new SnmpPDU((byte) -93, new Array()); // set request
					try {
						pdu.addVar(new SnmpOID(_mibNodes[i].getOid(),
								getIndex(_vars[i])), getComponentValue(i));
					} catch (SnmpException ex) {
						// On a bad value, focus moves to the offending field and nothing is sent.
						_values[i].requestFocus();
						throw ex;
					}
				}
			if (pdu != null) {
				sendPdu(pdu);
				_parent.evaluateUse();
			}
		}
		resetChanges();
	}

	/**
	 * Sends the pdu containing a set request to the agent
	 * 
	 * @param pdu
	 *            PDU containing changed MIB variables.
	 */
	protected void sendPdu(SnmpPDU pdu) throws SnmpException {
		getSession().send(pdu);
	}

	/**
	 * Reads values of MIB variables and updates the GUI
	 * 
	 */
	protected void get() {
		// Table mode requests only the first row here. processCallback asks for each following row
		// after the previous reply arrives.
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array( // get request
				_mibNodes.length));
		if (isMultiple()) {
			_multipleRow = 0;
			for (int c = 0; c < _mibNodes.length; c++)
				pdu.addNull(new SnmpOID(_mibNodes[c].getOid(),
						getMultipleTableIndex(_multipleRow, c)));
		} else
			for (int i = 0; i < _mibNodes.length; i++)
				if (_vars[i].charAt(0) != '-')
					pdu.addNull(new SnmpOID(_mibNodes[i].getOid(),
							getIndex(_vars[i])));
		try {
			getSession().send(pdu, this);
			_parent.setBusy(true);
		} catch (SnmpException ex) {
			Util.errorMessage(DialogListener._Dm, ex.getMessage());
		}
		// The refresh flag and timestamp are updated even if sending failed.
		_needsRefresh = false;
		_timeStamp = System.currentTimeMillis();
	}

	/**
	 * Uses table model data to construct OID
	 * 
	 * @param rowNo
	 *            Row to index in the table
	 * @return Value used to index the MIB variable table
	 */
	protected int[] getMultipleTableIndex(int rowNo) {
		Object[] row = (Object[]) _data.elementAt(rowNo);
		return (int[]) row[row.length - 1];
	}

	/**
	 * Returns the index stored with the row; the column is not used
	 */
	protected int[] getMultipleTableIndex(int rowNo, int colNo) {
		Object[] row = (Object[]) _data.elementAt(rowNo);
		return (int[]) row[row.length - 1];
	}

	/**
	 * If there is an error with a field
	 */
	protected void showError(int index, boolean isError) {
		if (_labels[index] != null)
			_labels[index].setForeground(isError ? Color.red : _FgColor);
	}

	/**
	 * Sets the radio button panel value by finding out which enum to turn on
	 * 
	 * @param rbp
	 *            Radio button panel to set
	 * @param enums
	 *            Holds the mapping of enums to button numbers
	 * @param val
	 *            Enum value to select
	 */
	protected void setGroupButtonPanel(GroupButtonPanel rbp, MibEnum[] enums,
			int val) {
		rbp.clearSelection();
		// A bit set ticks every enum whose bit is in the value; radio buttons take the one equal to it.
		boolean bits = rbp instanceof CheckBoxPanel;
		for (int j = 0; j < enums.length; j++)
			if (bits ? (val & enums[j].getValue()) != 0 : val == enums[j].getValue()) {
				// Guards against enums that have more entries than the panel has buttons.
				if (j < rbp.getComponentCount()) {
					JToggleButton rb = rbp.getButton(j);
					rb.setSelected(true);
					invokeEnumRule(rb);
				}
				if (!bits)
					break;
			}
	}

	/**
	 * Unary rules for enumerations
	 */
	public void setEnumRules(EnumRule[] rule) {
		_enumRule = rule;
	}

	/**
	 * Make dependent fields active based on the state of the radio button
	 */
	protected void invokeEnumRule(JToggleButton rb) {
		if (_enumRule != null) {
			Component parent = rb.getParent();
			for (int i = 0; i < _enumRule.length; i++)
				if (parent == _values[_enumRule[i]._srcIndex]
						&& rb.getText().equals(_enumRule[i]._enum))
					setEnabled(_enumRule[i]._dstIndex, _enumRule[i]._enabled);
		}
	}

	/**
	 * Whenever values change, highlight them
	 */
	protected void addChangeListener(int index) {
		if (_changeListener == null) {
			_changeListener = new ChangedFieldListener();
		}
		if (_values[index] instanceof JTextField) {
			((JTextField) _values[index]).addKeyListener(_changeListener);
			// the net mask field follows the address field it is derived from
			if ((_mibNodes[index].getTCLabel() != null)
					&& _mibNodes[index].getTCLabel().equals("NetMask"))
				_values[index].addFocusListener(new NetMaskListener(this,
						index - 1));
		} else if (_values[index] instanceof FieldPanel)
			((FieldPanel) _values[index]).getField().addKeyListener(
					_changeListener);
		else if (_values[index] instanceof JToggleButton)
			((JToggleButton) _values[index])
					.addItemListener(_changeListener);
		else if (_values[index] instanceof GroupButtonPanel)
			((GroupButtonPanel) _values[index])
					.addChangeListener(_changeListener);
	}

	/**
	 * Removes all changes and restores normal fonts
	 */
	protected void resetChanges() {
		if (isMultiple())
			_tableModel.resetChanges(false);
		else
			for (int i = 0; i < _values.length; i++)
				if (_mibNodes[i] != null && isEditable(_mibNodes[i])) {
					clearChanged(_values[i]);
					_values[i].repaint();
				}
		if (_isEditable)
			enableButton('A', false);
	}

	/**
	 * Whether the field is changed.
	 */
	protected boolean isChanged(int index) {
		if (_values[index] instanceof GroupButtonPanel)
			return ((GroupButtonPanel) _values[index]).isChanged();
		else if (_values[index] instanceof FieldPanel)
			return ((FieldPanel) _values[index]).getField().getFont() == ChangedCellRenderer
					.getChangeFont();
		// A field counts as changed only by identity with the change font. setFont(null) in
		// clearChanged restores the default font and clears that state.
		return _values[index].getFont() == ChangedCellRenderer.getChangeFont();
	}

	/**
	 * Sets a field's font to ChangeFont.
	 */
	public void setChanged(JComponent c) {
		c.setFont(ChangedCellRenderer.getChangeFont());
		enableButton('A', true);
	}

	/**
	 * Clears a field's changed font.
	 */
	public void clearChanged(JComponent c) {
		c.setFont(null);
	}

	/**
	 * JLabel used to describe the field, null if there is none.
	 */
	public final JLabel getLabel(int index) {
		return _labels[index];
	}

	/**
	 * JComponent at index
	 */
	public final JComponent getComponentAt(int index) {
		return _values[index];
	}

	/**
	 * Get text of component
	 */
	public String getComponentText(int index) {
		if (_values[index] instanceof FieldPanel)
			return ((FieldPanel) _values[index]).getText();
		else if (_values[index] instanceof JTextField)
			return ((JTextField) _values[index]).getText();
		return null;
	}

	/**
	 * Set component text
	 */
	public void setComponentText(int index, String text) {
		if (_values[index] instanceof FieldPanel)
			((FieldPanel) _values[index]).setText(text);
		else if (_values[index] instanceof JTextField)
			((JTextField) _values[index]).setText(text);
	}

	/**
	 * Replace current component at index
	 */
	protected void setComponentAt(int index, JComponent value) {
		_values[index] = value;
		DialogUtil
				.constrain(_container, value, new GridBagConstraints(), 1,
						index, 0, GridBagConstraints.WEST);
	}

	protected void removeComponentAt(int index) {
		if (_labels[index] != null)
			_container.remove(_labels[index]);
		_container.remove(_values[index]);
	}

	/**
	 * Shows or hides the field and its label
	 */
	protected void setComponentVisibleAt(int index, boolean visible) {
		if (_labels[index] != null)
			_labels[index].setVisible(visible);
		_values[index].setVisible(visible);
	}

	/**
	 * Turns interactive fields on or off.
	 * 
	 * @param index
	 *            Field to change
	 */
	public void setEnabled(int index, boolean enabled) {
		// Enable state is per field, so it does not apply in table mode.
		if (isMultiple())
			return;
		if (_labels[index] != null)
			_labels[index].setEnabled(enabled);
		_values[index].setEnabled(enabled);
	}

	/**
	 * Actions of button or menu The default is the current text of this button
	 */
	public void actionPerformed(ActionEvent e) {
		char ch = ((JButton) e.getSource()).getActionCommand().charAt(0);
		switch (ch) {
		case 'A': // apply
			try {
				set();
				// Refetching after set refreshes the display. When set throws, no get follows and
				// the edits stay marked.
				getButton('C').grabFocus();
				get();
			} catch (SnmpException ex) {
				if (SnmpSession.isTrace())
					ex.printStackTrace();
				Util.errorMessage(DialogListener._Dm, ex.getMessage());
			} catch (Exception ex) {
				if (SnmpSession.isTrace())
					ex.printStackTrace();
				Util.errorMessage(DialogListener._Dm, ex.getMessage());
			}
			break;
		case 'C':
			closeAction();
			break;
		case 'H':
			helpAction();
			break;
		case 'R':
			if (_table != null && _table.isEditing())
				_table.getCellEditor().stopCellEditing();
			setStatus(" ");
			_isRefresh = true;
			get();
			break;
		default:
		}
	}

	protected void processCallback(SnmpSession session, int reqid,
			SnmpPDU pdu, boolean timedOut) {
		if (_parent == null)
			return;
		// On an agent error in single form mode, the first N labels are marked red, where N is the
		// number of varbinds. With separators present these indices are not the varbind positions.
		if (pdu.getError() != 0) {
			String msg = SnmpException.toError(pdu.getError());
			if (pdu.getErrorIndex() > 0) {
				msg += ": " + ((SnmpVarBind) pdu.getVariables().elementAt(
						pdu.getErrorIndex() - 1)).getOid();
			}
			Util.errorMessage(_parent, msg);
			if (!isMultiple()) {
				int numVars = pdu.getVariables().size();
				for (int i = 0; i < numVars; i++)
					showError(i, true);
			}
			_parent.setBusy(false);
			return;
		}
		int i, pduIndex;
		SnmpVar v;
		if (isMultiple()) {
			// A timeout keeps the rows fetched so far and reports how many were completed. Rows
			// not yet reached keep only their name column.
			if (timedOut) {
				setStatus("timeout at " + _multipleRow + " row(s) :"
						+ TrapLog.getDateFormat().format(new Date()));
				_tableModel.fireTableDataChanged();
				Util.initColumnSizes(_table, 5);
				_isRefresh = false;
				_parent.setBusy(false);
				return;
			}
			v = pdu.getVar(0);
			// When the first column has no such instance, the whole row is dropped and
			// _multipleRow is not advanced. The next row then slides into the same position, so
			// the size check below still ends the fetch.
			if (v.getType() == 5) // no such instance, drop the row
				_data.removeElementAt(_multipleRow);
			else {
				Object[] row = (Object[]) _data.elementAt(_multipleRow);
				for (i = 0; i < _mibNodes.length; i++) // don't include
														// last index element
					row[i + 1] = toCell(_mibNodes[i], pdu
							.getVar(i), _vars[i]);
				_multipleRow++;
			}
			// This point is reached once every remaining row has been either filled or dropped.
			// Until then the same PDU object is reused to request the next row, one request per
			// row.
			if (_multipleRow == _data.size()) { // done fetching
				setStatus(_data.size() + " row(s)");
				_tableModel.fireTableDataChanged();
				packTable(_table);
				// Repacking is done only on the first load. The flag is cleared only in this
				// branch, so after a refresh it stays set until a timeout clears it.
				if (!_isRefresh) {
					_parent.repack(this);
					_isRefresh = false;
				}
				resetChanges();
				_parent.setBusy(false);
			} else {
				setStatus("fetching " + _multipleRow + "/" + _data.size());
				pdu.reset();
				pdu.setCommand((byte) -96); // get request
				for (int c = 0; c < _mibNodes.length; c++) // varbind is changed
					pdu.addNull(new SnmpOID(_mibNodes[c].getOid(),
							getMultipleTableIndex(_multipleRow, c)));
				try {
					getSession().send(pdu, this);
				} catch (SnmpException ex) {
					Util.errorMessage(DialogListener._Dm, ex.getMessage());
					_parent.setBusy(false);
				}
			}
		} else {
			if (timedOut)
				setStatus("timeout "
						+ TrapLog.getDateFormat().format(new Date()));
			else {
				// Walks the response varbinds and the form entries together. Separators have a
				// null node and were never put in the get request, so pduIndex is held back for
				// them. This keeps response position p matched to the p-th non-separator entry.
				for (pduIndex = i = 0; pduIndex < pdu.getVariables().size(); pduIndex++, i++) {
					if (_mibNodes[i] == null)
						pduIndex--; // decrement pduIndex 'cause placeholder
					else {
						v = pdu.getVar(pduIndex);
						if (v.getType() == 5) { // no such instance
							showError(i, true);
							if ((_values[i] instanceof JTextField)
									|| (_values[i] instanceof FieldPanel))
								setComponentText(i, "");
							else if (_values[i] instanceof JLabel)
								((JLabel) _values[i]).setText("");
							else if (_values[i] instanceof GroupButtonPanel)
								((GroupButtonPanel) _values[i])
										.clearSelection();
						} else {
							showError(i, false);
							String tcLabel = _mibNodes[i].getTCLabel();
							if (tcLabel != null) {
								if (tcLabel.equals("IdList"))
									v = new SnmpIdList((SnmpString) v);
								else if (v.getType() == 4) // octet string
									((SnmpString) v).cacheString(tcLabel
											.equals("DisplayString"));
							}
							setComponentValue(i, v);
						}
					}
				}
				if (!_isRefresh)
					_parent.repack(this);
				resetChanges();
			}
			_parent.setBusy(false);
		}
	}

	public class ChangedFieldListener implements ItemListener, KeyListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setChanged((JComponent) e.getSource());
			} else {
				if (e.getSource() instanceof JCheckBox)
					setChanged((JComponent) e.getSource()); // leave checks visible
				else
					((JComponent) e.getSource()).setFont(null);
			}
		}

		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}

		/**
		 * Any key release, including navigation keys, marks the field as changed.
		 */
		public void keyReleased(KeyEvent e) {
			setChanged((JComponent) e.getSource());
		}
	}

	/**
	 * Fills in the net mask derived from the address field
	 */
	static class NetMaskListener extends FocusAdapter {
		int _netIndex;
		private final EditForm _form;

		public NetMaskListener(EditForm form, int netIndex) {
			_form = form;
			_netIndex = netIndex;
		}

		public void focusGained(FocusEvent e) {
			((JTextField) (e.getSource())).setText(IpUtil
					.getMask(((JTextField) _form._values[_netIndex]).getText()));
		}
	}

	class EnumRuleListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			invokeEnumRule((JRadioButton) e.getSource());
		}
	}

	/**
	 * Can be used by single row table for editing
	 */
	static class BoldEditor extends DefaultCellEditor {
		private final EditForm _editForm;

		public BoldEditor(EditForm editForm, JTextField f) {
			super(f);
			_editForm = editForm;
			f.setBorder(BorderFactory.createLineBorder(Color.black));
			f.setFont(ChangedCellRenderer.getChangeFont());
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Starting any cell edit enables Apply, before anything has been typed.
			_editForm.enableButton('A', true);
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

	}
}
