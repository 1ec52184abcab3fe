package com.galtetix.lib.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A text field followed by a label: the allowed range and units, or a given units label.
 */
public class FieldPanel extends TextFieldPanel {
	int _lo, _hi;
	boolean _isRange;

	/** A field for an integer from lo to hi; units may be null. */
	public FieldPanel(int width, int lo, int hi, String units) {
		// E.g. lo 1, hi 60 and units "s" show "1..60 s".
		this(width, new JLabel(lo + ".." + hi + (units == null ? "" : " " + units)));
		_lo = lo;
		_hi = hi;
		_isRange = true;
	}

	public FieldPanel(int width, JLabel units) {
		super(new BorderLayout(5, 5), new JTextField(width));
		add(_field, BorderLayout.WEST);
		add(units, BorderLayout.CENTER);
	}

	public String getText() {
		return _field.getText();
	}

	public void setText(String text) {
		_field.setText(text);
	}

	/** The field as an integer, checked against the range if there is one. */
	public int getInt() throws NumberFormatException {
		// Spaces around the number are allowed; empty or non-numeric text throws.
		int value = Integer.parseInt(_field.getText().trim());
		// The bounds are inclusive and are checked only after the range constructor.
		if (_isRange && (value < _lo || value > _hi))
			throw new NumberFormatException("value must be from " + _lo + " to " + _hi);
		return value;
	}
}
