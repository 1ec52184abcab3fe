/*
 * Describes a 17-slot chassis model whose picture can be switched between a rear and a front view.
 * Static tables give each child's position and index, and reported card types are mapped to card
 * classes. Switching views rebuilds the whole physical view from a chassis looked up by a
 * different system OID. The menu items keyed "Vf" and "Vr" are then enabled or disabled so only
 * the view not shown can be chosen. isFrontViewShown records the current side and drives
 * flipDeviceImage.
 */
package com.renlara.dm;

import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;
import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardIb12Port4xTx;
import com.renlara.dm.elements.CardIdModule;
import com.renlara.dm.elements.CardMgmtIo;
import com.renlara.dm.elements.PowerConnectorE;
import com.renlara.dm.elements.PowerConnectorW;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Chassis with switchable front and rear view
 */
public class ChassisTs270 extends ChassisIGR {

	static final Class[] CHILDREN_CLASSES = new Class[] {
		PowerConnectorE.class,			
		PowerConnectorW.class,			
		Card.class, 
	};

	/**
	 * Card type codes. Only 13, 14 and 22 are mapped to classes in getChildSubclass(Class, int,
	 * int).
	 */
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
	 * Must match the 17 rows in CARD_POSITIONS and CARD_INDICES, since slot i reads row i of each.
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

	public int[][] getChildPos(Class c) {
		if (c == PowerConnectorW.class)
			return POWER_POSITION1;
		if (c == PowerConnectorE.class)
			return POWER_POSITION2;
		return CARD_POSITIONS;
	}
	
	public Class [] getChildren() {
		return CHILDREN_CLASSES;
	}

	public int[] getChildIndex(Class c, int i) {
		if (c == PowerConnectorW.class)
			return POWER1_INDEX;
		if (c == PowerConnectorE.class)
			return POWER2_INDEX;
		if (c == Card.class)
			return CARD_INDICES[i];
		return null;
	}


	/**
	 * All branches but Card build the same one-element array holding c itself.
	 */
	public Class[] getChildSubclass(Class c) {
		Class [] child;
		if (c == Card.class)
			child = super.getChildSubclass(c);
		else if (c == PowerConnectorE.class) {
			child = new Class[1];
			child[0] = c;
		} else if (c == PowerConnectorW.class) {
			child = new Class[1];
			child[0] = c;
		} else {
			child = new Class[1];
			child[0] = c;			
		}

		return child;
	}
	

	protected Class getChildSubclass(Class childClass, 
									 int slot, 
									 int cardType) {
		// Card types without a branch, such as 15 through 19, fall through and return null.
		if (childClass == Card.class) {
			if (cardType == CARD_TYPE_MGMT_IO) 
				return CardMgmtIo.class;
			else if (cardType == CARD_TYPE_IB_12PORT_4XTX) 
				return CardIb12Port4xTx.class;
			else if (cardType == CARD_TYPE_ID_MODULE)
				return CardIdModule.class;
		}
		return null;
	}

	/**
	 * The chassis is looked up with the front-view OID and the current system description, and
	 * replaces everything in the shared view. If the lookup or view creation throws,
	 * isFrontViewShown keeps its old value and the error is shown in the frame.
	 */
	public void showFrontView(JFrame frame, SnmpSession session) {
		String sysDescr = Discover.getSysDescr();

		try {
			PhysicalElement chassis270Front =
				DmId.getChassis(new SnmpOID(DmId.SYS_OID_SC_270F), sysDescr);

			Discover.getInstance().getView().clear();
			Discover.getInstance().createPhysicalView(chassis270Front);
			isFrontViewShown = true;
			// With no menu map, the view and flag still change but no menu items are updated.
			if (codeToMenuMap == null)
				return;
			// The front item is disabled because the front is now shown, and the rear item is
			// enabled.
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
	 * Mirrors showFrontView using the rear-view OID, clearing the flag and enabling "Vf" while
	 * disabling "Vr".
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
	 * Shows whichever side is not currently shown. For example, on the first call the flag is
	 * false, so the front view is built.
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
	 * Rows 0 to 7 stack the first eight slots 33 pixels apart from y = 67. Rows 8 to 13 all sit at
	 * {1, 1}.
	 */
	static final int CARD_POSITIONS[][] = {
		{7, 67}, {7, 100}, {7, 133}, {7, 166}, {7, 199}, {7, 232}, {7, 265}, {7, 298}, 
		{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1},
		{96, 20}, {262, 20}, {458, 26}};
	/**
	 * Slot i maps to index i + 1, so slot 0 is index 1 and slot 16 is index 17.
	 */
	static final int CARD_INDICES[][] = {
		{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, 
		{9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}};

	/**
	 * The west connector takes index 2 and the east connector index 1.
	 */
	static final int POWER1_INDEX [] = {2};
	static final int POWER2_INDEX [] = {1};

	/**
	 * Starts false, matching the rear image returned by getBitmap.
	 */
	private boolean isFrontViewShown = false;
}
