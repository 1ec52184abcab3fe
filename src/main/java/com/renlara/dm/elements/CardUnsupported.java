package com.renlara.dm.elements;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A card of a type this program has no class for: a plain card in a line-card slot, labelled
 * unsupported.
 */
public class CardUnsupported extends Card {

	static final String LABEL = "Unsupported";

	public String getBitmap() {
		return "em_card_unsupported.gif";
	}

	/** The frame of the card's status, and the label, upright on a tall card. */
	public void paintStatus(Graphics g) {
		super.paintStatus(g);
		// Drawing goes on a copy, so the translate and rotate do not carry over to g; the copy is
		// disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.darkGray);
		g2.translate(_rect.x + _rect.width / 2, _rect.y + _rect.height / 2);
		if (_rect.height > _rect.width)
			g2.rotate(-Math.PI / 2);
		FontMetrics fm = g2.getFontMetrics();
		// The label is centred on the card: moved left by half its width and down by half its
		// ascent.
		g2.drawString(LABEL, -fm.stringWidth(LABEL) / 2, fm.getAscent() / 2);
		g2.dispose();
	}

	public String toString() {
		return "Unsupported Card " + getIndex()[0];
	}
}
