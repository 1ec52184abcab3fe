package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The dialog that adds a row to an EditTable: the table's insert form with OK, Cancel and Help.
 * OK sends the row and closes the dialog; an error leaves it open with the error shown.
 */
public class InsertDialog extends JDialog implements ActionListener {

	protected EditTable _table;
	protected InsertForm _form;
	JButton _ok = new JButton("OK");

	/** formClass is an InsertForm with the constructor (EditTable) */
	public InsertDialog(JFrame parent, EditTable table, Class formClass) throws SnmpException {
		// false makes the dialog non-modal, so the parent frame stays usable while it is open.
		super(parent, false);
		_table = table;
		try {
			// A failing constructor is reported by its cause instead of the reflection wrapper.
			// Every failure surfaces as SnmpException.
			_form = (InsertForm) formClass.getConstructor(new Class[] { EditTable.class }).newInstance(
					new Object[] { table });
		} catch (InvocationTargetException ex) {
			throw new SnmpException(formClass.getName() + ": " + ex.getTargetException());
		} catch (Exception ex) {
			throw new SnmpException(formClass.getName() + ": " + ex);
		}
		_form.build();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
		String[] labels = { "OK", "Cancel", "Help" };
		for (int i = 0; i < labels.length; i++) {
			// OK is the _ok field so it can be made the default button below.
			JButton b = i == 0 ? _ok : new JButton(labels[i]);
			b.setMargin(DMPanel._Insets);
			b.addActionListener(this);
			buttons.add(b);
		}
		getContentPane().add(_form.getPage(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the form triggers OK.
		getRootPane().setDefaultButton(_ok);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// The action command defaults to the button label, so the labels must keep distinct first
		// letters O, C and H.
		switch (((JButton) e.getSource()).getActionCommand().charAt(0)) {
		case 'O':
			try {
				_form.insert();
				dispose();
			} catch (SnmpException ex) {
				// shown in the form's status line
				pack();
			}
			break;
		case 'C':
			dispose();
			break;
		case 'H':
			_form.helpAction();
			break;
		default:
		}
	}
}
