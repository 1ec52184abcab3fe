package com.renlara.dm;

import com.galtetix.lib.jnm.IfIndexIf;

/**
 * Single-card chassis: one controller card, two power connectors, a serial port and an OBM port,
 * drawn from ts120Chassis.gif.
 */
public class ChassisTs120 extends ChassisIGR {

	/**
	 * Order fixes the order children are visited; each entry loads its class by name on first use
	 * and stores it in the matching static field.
	 */
	static final Class[] CHILDREN_CLASSES = new Class[] {
		ChassisTs120.powerConnectorWClass == null ? (ChassisTs120.powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : ChassisTs120.powerConnectorWClass,
		ChassisTs120.powerConnectorEClass == null ? (ChassisTs120.powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : ChassisTs120.powerConnectorEClass,			
		ChassisTs120.portSerialRj45Class == null ? (ChassisTs120.portSerialRj45Class = loadClass("com.renlara.dm.elements.PortSerialRj45")) : ChassisTs120.portSerialRj45Class,			
		ChassisTs120.portObmRj45Class == null ? (ChassisTs120.portObmRj45Class = loadClass("com.renlara.dm.elements.PortObmRj45")) : ChassisTs120.portObmRj45Class,			
		ChassisTs120.cardClass == null ? (ChassisTs120.cardClass = loadClass("com.renlara.dm.elements.Card")) : ChassisTs120.cardClass, 
	};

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
	 * Any class not matched below, Card included, falls through to the card position table.
	 */
	public int[][] getChildPos(Class c) {
		if (c == (powerConnectorWClass == null ? (powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : powerConnectorWClass))
			return POWER_POSITION1;
		if (c == (powerConnectorEClass == null ? (powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : powerConnectorEClass))
			return POWER_POSITION2;
		if (c == (portSerialRj45Class == null ? (portSerialRj45Class = loadClass("com.renlara.dm.elements.PortSerialRj45")) : portSerialRj45Class))
			return SERIAL_POSITION;
		if (c == (portObmRj45Class == null ? (portObmRj45Class = loadClass("com.renlara.dm.elements.PortObmRj45")) : portObmRj45Class))
			return OBM_POSITION;
		return CARD_POSITIONS;
	}
	
	public Class [] getChildren() {
		return CHILDREN_CLASSES;
	}

	/**
	 * For Card, i must be 0, since CARD_INDICES has one row; any other i throws
	 * ArrayIndexOutOfBoundsException. Unknown classes give null.
	 */
	public int[] getChildIndex(Class c, int i) {
		if (c == (powerConnectorWClass == null ? (powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : powerConnectorWClass))
			return POWER1_INDEX;
		if (c == (powerConnectorEClass == null ? (powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : powerConnectorEClass))
			return POWER2_INDEX;
		if (c == (portSerialRj45Class == null ? (portSerialRj45Class = loadClass("com.renlara.dm.elements.PortSerialRj45")) : portSerialRj45Class))
			return SERIAL_PORT_INDEX;
		if (c == (portObmRj45Class == null ? (portObmRj45Class = loadClass("com.renlara.dm.elements.PortObmRj45")) : portObmRj45Class))
			return OBM_PORT_INDEX;
		if (c == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass))
			return CARD_INDICES[i];
		return null;
	}


	/**
	 * Only Card is resolved by the superclass; every other child class maps to itself in a
	 * one-element array.
	 */
	public Class[] getChildSubclass(Class c) {
		Class [] child;
		if (c == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass))
			child = super.getChildSubclass(c);
		else {
			child = new Class[1];
			child[0] = c;
		}			

		return child;
	}
	

	/**
	 * Only card type 20 in any slot resolves to a subclass; every other type, or a non-card class,
	 * gives null.
	 */
	protected Class getChildSubclass(Class childClass, 
									 int slot, 
									 int cardType) {
		if ((childClass == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass)) && (cardType == CARD_TYPE_CONTROLLER_IB_24PORT_4X))
			return (cardTs120ControllerClass == null ? (cardTs120ControllerClass = loadClass("com.renlara.dm.elements.CardTs120Controller")) : cardTs120ControllerClass);
		return null;
	}

	protected IfIndexIf createIfIndexIf() {
		return new SingleSlotIfIndexEncoder();
	}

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
	 * Serial and OBM ports share index 65; they are told apart by class, not by index.
	 */
	static final int SERIAL_PORT_INDEX[] = {65};
	static final int OBM_PORT_INDEX[] = {65};


	// Child element classes, loaded on first use
	static Class powerConnectorWClass;
	static Class powerConnectorEClass;
	static Class portSerialRj45Class;
	static Class portObmRj45Class;
	static Class cardClass;
	static Class cardTs120ControllerClass;
	
	/**
	 * Turns a missing class into an Error, so a bad name fails at class initialisation through
	 * CHILDREN_CLASSES rather than returning null.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
