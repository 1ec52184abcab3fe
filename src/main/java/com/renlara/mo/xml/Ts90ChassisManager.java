package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsChasSlotImpl;

import java.net.InetAddress;
import java.util.List;

/**
 * The TS-90 gateway chassis (sysObjectID 1.3.6.1.4.1.6203.4): 2 slots, the controller in 1, an I/O module in 2.
 */
public class Ts90ChassisManager extends TsIoChassisManager {

	public Ts90ChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth) throws MoException {
		super(factory, chassisAddr, auth);
	}

	protected List createChassisSlots() {
		// Called from the superclass constructor before this class initialises, so the two-slot
		// layout is built from constants only.
		return TsChasSlotImpl.createLayout(2, new int[] { 1 });
	}
}
