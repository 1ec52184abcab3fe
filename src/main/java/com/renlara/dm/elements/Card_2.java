/*
 * Describes a controller card with an LED, a serial console port and an OBM Ethernet port. Before
 * binding a port to an interface index, it queries the device over SNMP through the view's session
 * to ask whether this card is running normally. If it is not, or the query fails, every port is
 * bound to the standby index instead.
 */
package com.renlara.dm.elements;

import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.util.Array;

import javax.swing.JPopupMenu;

public class Card_2 extends Card {

	
	public String getBitmap() {
		return "em_ccCard_68.gif";
	}
	public Class[] getChildren() {
		return _Children;
	}
	public int[][] getChildPos(Class element) {
		if (element == Card_Led.class) {
				return _PosLed;
		} else if (element == PortSerialConsole.class) {
				return _PosSerial;
		} else  {
			return _PosEthernet;
		}
	}
	public int[] getChildIndex(Class element, int idx) {
		if (element == Card_Led.class) {
				return new int [] { getIndex()[0] };
		} else {
		        // This makes one SNMP request for each port lookup, so a card that is not running
		        // normally shows its ports with index 0.
		        if (!isMasterController())
		          return STANDBY_INDEX;
				return new int [] {
					Discover.getRoot().nameToIfIndex(getIndex()[0], idx + 1)
				};
		}
	}
	/**
	 * Sends one request for tsDevCardOperCode, keyed by this card's index, and treats the card as
	 * master only when the reply value is 2.
	 */
	protected boolean isMasterController() {
		SnmpPDU pdu = new SnmpPDU((byte) -96,
				new Array(1));
		pdu.addNull(new SnmpOID(MibNode.get("tsDevCardOperCode").getOid(),
				getIndex()));
		// operational code reported by a card that is running normally
		int CODE_NORMAL = 2;
		try {
      SnmpPDU resp = getView().getSession().send(pdu);
      SnmpVar res = resp.getVar(0);
			if (res != null && (((SnmpInt) res).getValue() == CODE_NORMAL))
          return true;
        else return false;
    	} catch (SnmpException ex) {
		    // A failed request counts as not master, so the ports fall back to STANDBY_INDEX
		    // instead of aborting the drawing.
		    ex.printStackTrace();
		    return false;
    }    
  }
	public String getEditDialog() {
		return "editCardController";
	}
	public String toString() {
		return "Controller Card " + getIndex()[0];
	}
	static final Class[] _Children = {
		Card_Led.class,
		PortSerialConsole.class,
		PortOBM.class
	};
	static final int[][] _PosLed = {{10, 10}};
	static final int[][] _PosSerial = {{25, 33}};
	static final int[][] _PosEthernet = {{15, 80}};
		static final int[] SERIAL_PORT_INDEX = {65};
		static final int[] OBM_PORT_INDEX = {65};
		/**
		 * Index 0 is returned for each port while the card does not report the normal code.
		 */
		static final int[] STANDBY_INDEX = {0};
	static JPopupMenu _Menu;
}
