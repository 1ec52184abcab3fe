package com.renlara.lib.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A label whose text is wrapped at word breaks (and at '\n') to the width it is given. Before it
 * has a width it wraps at DEFAULT_WIDTH, so a second pack() fits its height to the real width.
 */
public class MultiLineLabel extends JComponent {
	static final int DEFAULT_WIDTH = 300;

	String text;

	public MultiLineLabel(String text) {
		this.text = text;
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}

	int getWrapWidth() {
		Insets in = getInsets();
		// The width is 0 until the first layout, so the text wraps at DEFAULT_WIDTH until then.
		return getWidth() > 0 ? getWidth() - in.left - in.right : DEFAULT_WIDTH;
	}

	/** The lines of the text wrapped at width pixels. */
	Vector getLines(FontMetrics fm, int width) {
		Vector lines = new Vector();
		// The -1 keeps trailing empty strings, so "a\n" gives two lines and "a\n\nb" three.
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			// The tokenizer skips runs of spaces. An empty paragraph still adds one empty line
			// below.
			StringTokenizer st = new StringTokenizer(paragraphs[p], " ");
			String line = "";
			while (st.hasMoreTokens()) {
				String word = st.nextToken();
				// A word wider than the width goes alone on its line; it is never broken.
				if (line.length() == 0)
					line = word;
				else if (fm.stringWidth(line + " " + word) <= width)
					line = line + " " + word;
				else {
					lines.addElement(line);
					line = word;
				}
			}
			lines.addElement(line);
		}
		return lines;
	}

	public Dimension getPreferredSize() {
		// A size set from outside wins over the wrapped size.
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		Vector lines = getLines(fm, getWrapWidth());
		int width = 0;
		for (int i = 0; i < lines.size(); i++)
			width = Math.max(width, fm.stringWidth((String) lines.elementAt(i)));
		Insets in = getInsets();
		return new Dimension(width + in.left + in.right, lines.size() * fm.getHeight() + in.top + in.bottom);
	}

	protected void paintComponent(Graphics g) {
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Insets in = getInsets();
		Vector lines = getLines(fm, getWrapWidth());
		// The first baseline is one ascent below the top inset.
		int y = in.top + fm.getAscent();
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), in.left, y);
			y += fm.getHeight();
		}
	}
}
