package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsChasSlotImpl;

import java.net.InetAddress;
import java.util.List;

/**
 * The TS-360 gateway chassis (sysObjectID 1.3.6.1.4.1.6203.3): 16 slots, the controllers in 1 and 14, I/O modules.
 */
public class Ts360ChassisManager extends TsIoChassisManager {

	public Ts360ChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth) throws MoException {
		super(factory, chassisAddr, auth);
	}

	protected List createChassisSlots() {
		// Runs inside the superclass constructor, so the layout may rest on nothing this class
		// initialises; it uses constants alone.
		return TsChasSlotImpl.createLayout(16, new int[] { 1, 14 });
	}
}
