package com.renlara.lib.ui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a number of bytes in hex, such as "ff:ff": it takes only hex digits and ':',
 * up to two digits per byte with a ':' between bytes.
 */
public class HexStringTextField extends JTextField {
	int maxLength;

	public HexStringTextField(int columns, int bytes) {
		super(columns);
		// Two hex digits per byte plus a ':' between bytes: 2 bytes give "ff:ff", 5 characters.
		maxLength = bytes * 3 - 1;
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException {
				// Typing goes through replace with nothing removed, so it gets the same checks as
				// pasting.
				replace(fb, offset, 0, text, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
					throws BadLocationException {
				// A replace that only deletes passes null; as "" it still goes through the length
				// check.
				if (text == null)
					text = "";
				// Length after the edit: 5 characters, replacing 2 with 1, gives 4. Only the
				// characters and the total length are checked, not where ':' stands.
				if (!isHex(text) || fb.getDocument().getLength() - length + text.length() > maxLength) {
					getToolkit().beep();
					return;
				}
				fb.replace(offset, length, text, attr);
			}
		});
	}

	static boolean isHex(String text) {
		for (int i = 0; i < text.length(); i++)
			if (Character.digit(text.charAt(i), 16) < 0 && text.charAt(i) != ':')
				return false;
		return true;
	}
}
