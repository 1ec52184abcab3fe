package com.renlara.dm;

import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Chassis with switchable front and rear view
 */
public class ChassisTs270 extends ChassisIGR {

	/**
	 * Unlike the 120, East is listed before West, matching POWER2_INDEX 1 and POWER1_INDEX 2.
	 */
	static final Class[] CHILDREN_CLASSES = new Class[] {
		ChassisTs270.powerConnectorEClass == null ? (ChassisTs270.powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : ChassisTs270.powerConnectorEClass,			
		ChassisTs270.powerConnectorWClass == null ? (ChassisTs270.powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : ChassisTs270.powerConnectorWClass,			
		ChassisTs270.cardClass == null ? (ChassisTs270.cardClass = loadClass("com.renlara.dm.elements.Card")) : ChassisTs270.cardClass, 
	};

	public static final int CARD_TYPE_MGMT_IO 					= 13;
	public static final int CARD_TYPE_IB_12PORT_4XTX           = 14;
    public static final int CARD_TYPE_IB_4PORT_12XTX           = 15;
    public static final int CARD_TYPE_IB_4PORT_12XFX           = 16;
	public static final int CARD_TYPE_IB_1PORT12XFX_8PORT_4XTX = 17;	
	public static final int CARD_TYPE_FABRIC_12X 				= 18;	
	public static final int CARD_TYPE_CONTROLLER_FABRIC_12X 	= 19;	
	public static final int CARD_TYPE_ID_MODULE 				= 22;

	public static final int MAX_NUM_FANS = 4;
	public int getMaxNumFans() {
		return MAX_NUM_FANS;
	}	

	/**
	 * Must equal the row count of CARD_POSITIONS and CARD_INDICES, 17, or card lookups by index go
	 * out of range.
	 */
	public static final int MAX_NUM_CARDS = 17;
	public int getMaxNumCards() {
		return MAX_NUM_CARDS;
	}
	
	public static final int [] FC_IF_INDICIES = {};
	public int[] getFcIfIndices() {
		return FC_IF_INDICIES;
	}
	
	public String getUiPropertiesFile() {
		return "ui_270.properties";
	}

	public String getBitmap() {
		return "ts270ChassisRear.gif";
	}

	/**
	 * Card and any unmatched class share CARD_POSITIONS.
	 */
	public int[][] getChildPos(Class c) {
		if (c == (powerConnectorWClass == null ? (powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : powerConnectorWClass))
			return POWER_POSITION1;
		if (c == (powerConnectorEClass == null ? (powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : powerConnectorEClass))
			return POWER_POSITION2;
		return CARD_POSITIONS;
	}
	
	public Class [] getChildren() {
		return CHILDREN_CLASSES;
	}

	/**
	 * For Card, i runs 0 to 16 and yields the one-element index {i + 1}, e.g. i 0 gives {1}, i 16
	 * gives {17}.
	 */
	public int[] getChildIndex(Class c, int i) {
		if (c == (powerConnectorWClass == null ? (powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : powerConnectorWClass))
			return POWER1_INDEX;
		if (c == (powerConnectorEClass == null ? (powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : powerConnectorEClass))
			return POWER2_INDEX;
		if (c == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass))
			return CARD_INDICES[i];
		return null;
	}


	/**
	 * Every non-card class, power connectors included, maps to a one-element array holding itself;
	 * the three branches give the same result.
	 */
	public Class[] getChildSubclass(Class c) {
		Class [] child;
		if (c == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass))
			child = super.getChildSubclass(c);
		else if (c == (powerConnectorEClass == null ? (powerConnectorEClass = loadClass("com.renlara.dm.elements.PowerConnectorE")) : powerConnectorEClass)) {
			child = new Class[1];
			child[0] = c;
		} else if (c == (powerConnectorWClass == null ? (powerConnectorWClass = loadClass("com.renlara.dm.elements.PowerConnectorW")) : powerConnectorWClass)) {
			child = new Class[1];
			child[0] = c;
		} else {
			child = new Class[1];
			child[0] = c;			
		}

		return child;
	}
	

	/**
	 * Only types 13, 14 and 22 resolve here; other declared card types, such as 15 to 19, give
	 * null.
	 */
	protected Class getChildSubclass(Class childClass, 
									 int slot, 
									 int cardType) {
		if (childClass == (cardClass == null ? (cardClass = loadClass("com.renlara.dm.elements.Card")) : cardClass)) {
			if (cardType == CARD_TYPE_MGMT_IO) 
				return (cardMgmtIoClass == null ? (cardMgmtIoClass = loadClass("com.renlara.dm.elements.CardMgmtIo")) : cardMgmtIoClass);
			else if (cardType == CARD_TYPE_IB_12PORT_4XTX) 
				return (cardIb12Port4xTxClass == null ? (cardIb12Port4xTxClass = loadClass("com.renlara.dm.elements.CardIb12Port4xTx")) : cardIb12Port4xTxClass);
			else if (cardType == CARD_TYPE_ID_MODULE)
				return (cardIdModuleClass == null ? (cardIdModuleClass = loadClass("com.renlara.dm.elements.CardIdModule")) : cardIdModuleClass);
		}
		return null;
	}

	/**
	 * Replaces the shown physical view with the front chassis model found by the front system OID,
	 * then turns off the front menu item and turns on the rear one.
	 */
	public void showFrontView(JFrame frame, SnmpSession session) {
		String sysDescr = Discover.getSysDescr();

		try {
			PhysicalElement chassis270Front =
				DmId.getChassis(new SnmpOID(DmId.SYS_OID_SC_270F), sysDescr);

			// The view is cleared before the new chassis is built so elements from both faces are
			// never drawn together.
			Discover.getInstance().getView().clear();
			Discover.getInstance().createPhysicalView(chassis270Front);
			isFrontViewShown = true;
			// Without a menu map the view still switches; only the menu state is left alone.
			if (codeToMenuMap == null)
				return;
			JMenuItem item = (JMenuItem) codeToMenuMap.get("Vf");
			if (item != null)
				item.setEnabled(false);
			item = (JMenuItem) codeToMenuMap.get("Vr");
			if (item != null)
				item.setEnabled(true);
		} catch (Exception ex) {
			Util.errorMessage(frame, ex);
		}
	}

	/**
	 * Mirror of showFrontView using the rear system OID; enables the front menu item and disables
	 * the rear one.
	 */
	public void showRearView(JFrame frame, SnmpSession session) {
		String sysDescr = Discover.getSysDescr();
		
		try {
			PhysicalElement chassis270Rear =
				DmId.getChassis(new SnmpOID(DmId.SYS_OID_SC_270), sysDescr);

			Discover.getInstance().getView().clear();
			Discover.getInstance().createPhysicalView(chassis270Rear);
			isFrontViewShown = false;
			if (codeToMenuMap == null)
				return;
			JMenuItem item = (JMenuItem) codeToMenuMap.get("Vf");
			if (item != null)
				item.setEnabled(true);
			item = (JMenuItem) codeToMenuMap.get("Vr");
			if (item != null)
				item.setEnabled(false);
		} catch (Exception ex) {
			Util.errorMessage(frame, ex);
		}
	}

	/**
	 * Toggles on isFrontViewShown, which starts false, so the first flip shows the front.
	 */
	public void flipDeviceImage(JFrame frame, SnmpSession session) {
		if (!isFrontViewShown) 
			showFrontView(frame, session);
		else 
			showRearView(frame, session);
	}


	static final int POWER_POSITION1[][] = {{6, 8}};
	static final int POWER_POSITION2[][] = {{592, 8}};
	/**
	 * Rows 0 to 7 step down 33 pixels from y 67; rows 8 to 13 hold {1, 1}; rows 14 to 16 are
	 * placed along the top.
	 */
	static final int CARD_POSITIONS[][] = {
		{7, 67}, {7, 100}, {7, 133}, {7, 166}, {7, 199}, {7, 232}, {7, 265}, {7, 298}, 
		{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1},
		{96, 20}, {262, 20}, {458, 26}};
	static final int CARD_INDICES[][] = {
		{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, 
		{9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}};

	static final int POWER1_INDEX [] = {2};
	static final int POWER2_INDEX [] = {1};

	// Child element classes, loaded on first use
	static Class powerConnectorEClass;
	static Class powerConnectorWClass;
	static Class cardClass;
	// List of cards types
	static Class cardMgmtIoClass;			
	static Class cardIb12Port4xTxClass;
	static Class cardIdModuleClass;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private boolean isFrontViewShown = false;
}
