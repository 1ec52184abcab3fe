package com.galtetix.dm;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpIpAddress;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.snmp.SnmpVarBindException;
import com.galtetix.lib.util.Array;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The form of a new row of an EditTable: a field for each of the table's insert variables. The
 * index fields make the row's index and must be filled in; the other fields are sent when
 * changed, all in one SET after the row status. Subclasses are loaded by name and have the
 * constructor (EditTable).
 */
public class InsertForm extends EditForm {

	protected EditTable _table;

	public InsertForm(EditTable table) {
		super(table._insertVars);
		_table = table;
		_prefixes = table._prefixes;
		_help = table._help;
		_title = table._title;
	}

	/** Every field of a new row is entered */
	protected boolean isEditable(MibNode mibNode) {
		return true;
	}

	/** The dialog holds the buttons */
	protected Array getButtons() {
		return new Array();
	}

	/** An empty text field gets room for a value */
	protected JComponent buildComponent(String mibVar, MibNode mibNode, int index) {
		JComponent c = super.buildComponent(mibVar, mibNode, index);
		// A text field with 0 columns sizes to its text, which is empty in a new row. 16 gives it
		// room.
		if (c instanceof JTextField && ((JTextField) c).getColumns() == 0)
			((JTextField) c).setColumns(16);
		return c;
	}

	/**
	 * The index of the new row from the index fields, in their order: an integer is one
	 * sub-identifier, an IP address four, an octet string its bytes.
	 */
	protected int[] getInsertIndex() throws SnmpException {
		Array parts = new Array();
		for (int i = 0; i < _mibNodes.length; i++) {
			if (_mibNodes[i] == null || !_mibNodes[i].isIndex())
				continue;
			String text = getComponentText(i);
			// A null text, from a component without text, skips the required check.
			if (text != null && text.trim().length() == 0) {
				_values[i].requestFocus();
				throw new SnmpException(trim(_vars[i]) + " is required");
			}
			SnmpVar v;
			try {
				v = getComponentValue(i);
			} catch (NumberFormatException ex) {
				throw new SnmpException(trim(_vars[i]) + ": " + ex.getMessage());
			}
			if (v instanceof SnmpInt)
				parts.addElement(new int[] { ((SnmpInt) v).getValue() });
			else if (v instanceof SnmpUnsignedInt)
				parts.addElement(new int[] { (int) ((SnmpUnsignedInt) v).getValue() });
			else if (v instanceof SnmpIpAddress)
				parts.addElement(toSubIds(((SnmpIpAddress) v).getValue()));
			else if (v instanceof SnmpString)
				parts.addElement(toSubIds(((SnmpString) v).getValue()));
			else
				throw new SnmpException(trim(_vars[i]) + ": not usable in an index");
		}
		int length = 0;
		for (int i = 0; i < parts.size(); i++)
			length += ((int[]) parts.elementAt(i)).length;
		int[] index = new int[length];
		for (int i = 0, at = 0; i < parts.size(); i++) {
			int[] part = (int[]) parts.elementAt(i);
			System.arraycopy(part, 0, index, at, part.length);
			at += part.length;
		}
		return index;
	}

	protected static int[] toSubIds(byte[] bytes) {
		int[] ids = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			ids[i] = bytes[i] & 0xff;
		return ids;
	}

	/**
	 * Sends the new row through the table: the row status with the table's insert value, then
	 * the changed fields. A field the agent refuses is marked, as is the status line.
	 */
	public void insert() throws SnmpException {
		// Marks from an earlier attempt are cleared before anything is checked.
		setStatus(" ");
		for (int i = 0; i < _mibNodes.length; i++)
			if (_mibNodes[i] != null)
				showError(i, false);
		int[] index;
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array()); // set request
		try {
			index = getInsertIndex();
			// The row status is the first variable binding, error index 1.
			pdu.addVar(new SnmpOID(_table._insertOid, index), new SnmpInt(_table._insertValue));
			for (int i = 0; i < _mibNodes.length; i++)
				if (_mibNodes[i] != null && !_mibNodes[i].isIndex() && isChanged(i)) {
					try {
						pdu.addVar(new SnmpOID(_mibNodes[i].getOid(), index), getComponentValue(i));
					} catch (RuntimeException ex) {
						throw new SnmpException(trim(_vars[i]) + ": " + ex.getMessage());
					} catch (SnmpException ex) {
						_values[i].requestFocus();
						throw ex;
					}
				}
		} catch (SnmpException ex) {
			// Errors found before sending are shown and rethrown, so the dialog stays open.
			error(ex.getMessage());
			throw ex;
		}
		Array sent = (Array) pdu.getVariables().clone();
		try {
			_table.insert(pdu, index);
		} catch (SnmpVarBindException ex) {
			// the variable in error, by its OID in the request
			if (ex.getIndex() > 0 && ex.getIndex() <= sent.size()) {
				int[] oid = ((SnmpVarBind) sent.elementAt(ex.getIndex() - 1)).getOid().getValue();
				for (int i = 0; i < _mibNodes.length; i++)
					if (_mibNodes[i] != null && SnmpOID.startsWith(_mibNodes[i].getOid(), oid)) {
						showError(i, true);
						error(trim(_vars[i]) + ": " + ex.getMessage());
						throw ex;
					}
			}
			error(ex.getMessage());
			throw ex;
		} catch (SnmpException ex) {
			error(ex.getMessage());
			throw ex;
		}
	}

	void error(String message) {
		Toolkit.getDefaultToolkit().beep();
		setErrorStatus(message);
	}
}
