package com.galtetix.dm;

import com.galtetix.lib.ui.TextFieldPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * The field of an InterfaceIndex variable in an EditForm: the port by name (e.g. "2.4"), "0" for
 * no port.
 */
public class DMPortChooser extends TextFieldPanel {

	EditForm _form;

	public DMPortChooser(String var, EditForm form) {
		super(new BorderLayout(), new JTextField(6));
		_form = form;
		_field.setToolTipText(form.trim(var) + ": port name, 0 for none");
		_field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				_form.setChanged(DMPortChooser.this);
			}
		});
		add(_field, BorderLayout.WEST);
	}

	/** The port name; "0" for no port, "" when the text names no port of the device */
	public String getText() {
		String text = _field.getText().trim();
		// The text "0" and a missing port table both pass through unchecked; any other text must
		// resolve to a port of the device.
		if (text.equals("0") || Discover._IfIndexIf == null)
			return text;
		try {
			Discover._IfIndexIf.nameToIfIndex(text);
			return text;
		} catch (RuntimeException ex) {
			return "";
		}
	}

	public void setText(String text) {
		_field.setText(text);
	}
}
