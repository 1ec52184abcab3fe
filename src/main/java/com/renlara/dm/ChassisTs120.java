/*
 * Describes a single-slot chassis model for the device-management view. It lists the child element
 * classes, their drawing positions and their numeric indices, and maps a reported card type to a
 * concrete card class. Serial and OBM ports, the two power connectors and one card slot are the
 * only children.
 */
package com.renlara.dm;

import com.galtetix.lib.jnm.IfIndexIf;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardTs120Controller;
import com.renlara.dm.elements.PortObmRj45;
import com.renlara.dm.elements.PortSerialRj45;
import com.renlara.dm.elements.PowerConnectorE;
import com.renlara.dm.elements.PowerConnectorW;

public class ChassisTs120 extends ChassisIGR {

	/**
	 * Order fixes the order children are visited.
	 */
	static final Class[] CHILDREN_CLASSES = new Class[] {
		PowerConnectorW.class,
		PowerConnectorE.class,			
		PortSerialRj45.class,			
		PortObmRj45.class,			
		Card.class, 
	};

	/**
	 * Card type code that getChildSubclass(Class, int, int) turns into CardTs120Controller; any
	 * other code yields no subclass.
	 */
	public static final int CARD_TYPE_CONTROLLER_IB_24PORT_4X 	= 20;

	public static final int MAX_NUM_FANS = 3;
	public int getMaxNumFans() {
		return MAX_NUM_FANS;
	}	

	public static final int MAX_NUM_CARDS = 1;
	public int getMaxNumCards() {
		return MAX_NUM_CARDS;
	}
	
	public static final int [] FC_IF_INDICIES = {};
	public int[] getFcIfIndices() {
		return FC_IF_INDICIES;
	}
	
	public String getUiPropertiesFile() {
		return "ui_noGW.properties";
	}

	public String getBitmap() {
		return "ts120Chassis.gif";
	}

	/**
	 * Any class not matched below, including Card and unknown classes, falls through to
	 * CARD_POSITIONS.
	 */
	public int[][] getChildPos(Class c) {
		if (c == PowerConnectorW.class)
			return POWER_POSITION1;
		if (c == PowerConnectorE.class)
			return POWER_POSITION2;
		if (c == PortSerialRj45.class)
			return SERIAL_POSITION;
		if (c == PortObmRj45.class)
			return OBM_POSITION;
		return CARD_POSITIONS;
	}
	
	public Class [] getChildren() {
		return CHILDREN_CLASSES;
	}

	/**
	 * For Card, i selects a row of CARD_INDICES, which has one row, so only i == 0 is in range.
	 * Classes not listed return null.
	 */
	public int[] getChildIndex(Class c, int i) {
		if (c == PowerConnectorW.class)
			return POWER1_INDEX;
		if (c == PowerConnectorE.class)
			return POWER2_INDEX;
		if (c == PortSerialRj45.class)
			return SERIAL_PORT_INDEX;
		if (c == PortObmRj45.class)
			return OBM_PORT_INDEX;
		if (c == Card.class)
			return CARD_INDICES[i];
		return null;
	}


	/**
	 * Only Card asks the superclass to resolve subclasses; every other class is returned as its
	 * own single-element array.
	 */
	public Class[] getChildSubclass(Class c) {
		Class [] child;
		if (c == Card.class)
			child = super.getChildSubclass(c);
		else {
			child = new Class[1];
			child[0] = c;
		}			

		return child;
	}
	

	protected Class getChildSubclass(Class childClass, 
									 int slot, 
									 int cardType) {
		if ((childClass == Card.class) && (cardType == CARD_TYPE_CONTROLLER_IB_24PORT_4X))
			return CardTs120Controller.class;
		return null;
	}

	/**
	 * Interface indices are encoded by SingleSlotIfIndexEncoder, matching MAX_NUM_CARDS of one.
	 */
	protected IfIndexIf createIfIndexIf() {
		return new SingleSlotIfIndexEncoder();
	}

	/**
	 * Each position array holds {x, y} pairs in the chassis image, one pair per child instance.
	 */
	static final int POWER_POSITION1[][] = {{9, 23}};
	static final int POWER_POSITION2[][] = {{656, 23}};
	static final int SERIAL_POSITION[][] = {{577, 25}};
	static final int OBM_POSITION[][] = {{618, 25}};
	static final int CARD_POSITIONS[][] = 
	{{50, 8}};

	static final int CARD_INDICES[][] = 
	{{1, }
	 };

	static final int POWER1_INDEX [] = {1};
	static final int POWER2_INDEX [] = {2};

	/**
	 * The serial and OBM ports both map to index 65.
	 */
	static final int SERIAL_PORT_INDEX[] = {65};
	static final int OBM_PORT_INDEX[] = {65};

}
