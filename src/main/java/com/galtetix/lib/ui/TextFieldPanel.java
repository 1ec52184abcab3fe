package com.galtetix.lib.ui;

import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel around a text field (FieldPanel, the port fields of an EditForm): the font, where the
 * change font marks an edit, enabling and focus go to the field.
 */
public class TextFieldPanel extends JPanel {
	protected JTextField _field;

	/** The field is added by the subclass, where its layout wants it. */
	public TextFieldPanel(LayoutManager layout, JTextField field) {
		super(layout);
		_field = field;
	}

	public JTextField getField() {
		return _field;
	}

	public void setFont(Font f) {
		super.setFont(f);
		// JPanel's constructor can call setFont through the look and feel before _field is
		// assigned, so the field may still be null here.
		if (_field != null)
			_field.setFont(f);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_field.setEnabled(enabled);
	}

	public void requestFocus() {
		_field.requestFocus();
	}
}
