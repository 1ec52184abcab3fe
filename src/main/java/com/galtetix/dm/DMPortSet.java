package com.galtetix.dm;

import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.ui.TextFieldPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The field of a PortSet variable in an EditForm: the member ports as text, names separated by
 * commas. _set follows the text; it is null while the text names a port the device lacks, which
 * is then shown in red.
 */
public class DMPortSet extends TextFieldPanel {

	public PortSet _set;
	EditForm _form;

	public DMPortSet(String var, EditForm form) {
		super(new BorderLayout(), new JTextField(20));
		_form = form;
		// Starts as an empty set so that _set is never null before the first key release.
		_set = new PortSet(new byte[0], Discover._IfIndexIf);
		_field.setToolTipText(form.trim(var) + ": port names separated by commas");
		_field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Parses before marking the form changed, so the form sees a _set that already
				// matches the text.
				parse();
				_form.setChanged(DMPortSet.this);
			}
		});
		add(_field, BorderLayout.CENTER);
	}

	public void setMembers(PortSet set) {
		_set = set;
		_field.setText(set.toString());
		// Text built from a PortSet names only known ports, so the colour left red by an earlier
		// bad entry is reset.
		_field.setForeground(UIManager.getColor("TextField.foreground"));
	}

	void parse() {
		try {
			_set = new PortSet(_field.getText(), Discover._IfIndexIf);
			_field.setForeground(UIManager.getColor("TextField.foreground"));
		} catch (NumberFormatException ex) {
			_set = null;
			_field.setForeground(Color.red);
		}
	}
}
