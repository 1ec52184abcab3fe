package com.renlara.dm;

import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardTs270Core;
import com.renlara.dm.elements.CardTs270Fabric;

/**
 * The front face of the TS-270: the fabric cards of slots 9 to 14, in two columns of three. The
 * rear's slots (1 to 8 and 15 to 17) keep a placeholder position and stay empty here. It is
 * reached by its own sysObjectID and by the rear's front view item; the Vf and Vr items switch
 * between the faces.
 */
public class ChassisTs270Front extends ChassisTs270 {

	/**
	 * Only cards are children, so the rear's power connectors are not drawn on this face.
	 */
	static final Class[] FRONT_CHILDREN = { Card.class };

	/** One row per slot, as the rear's table; the fabric slots 9 to 14 are the real positions */
	static final int[][] FRONT_CARD_POSITIONS = {
		{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1},
		{80, 80}, {80, 150}, {80, 220}, {380, 80}, {380, 150}, {380, 220},
		{1, 1}, {1, 1}, {1, 1}};

	public String getUiPropertiesFile() {
		return "ui_270f.properties";
	}

	public String getBitmap() {
		return "ts270ChassisFront.gif";
	}

	public Class[] getChildren() {
		return FRONT_CHILDREN;
	}

	public int[][] getChildPos(Class c) {
		// Card is the only child, so every class gets the card table. Its slot rows line up with
		// the inherited CARD_INDICES.
		return FRONT_CARD_POSITIONS;
	}

	/**
	 * The fabric cards: controller fabric (19) is a core card, fabric (18) a fabric card. The
	 * rear's cards and unknown types give null.
	 */
	protected Class getChildSubclass(Class childClass, int slot, int cardType) {
		if (childClass == Card.class) {
			if (cardType == CARD_TYPE_CONTROLLER_FABRIC_12X)
				return CardTs270Core.class;
			if (cardType == CARD_TYPE_FABRIC_12X)
				return CardTs270Fabric.class;
		}
		return null;
	}
}
