/*
 * Chassis manager for the 17-slot InfiniBand switch; it keeps TsIbChassisManager's refusal of SRP
 * and bridging and replaces only the slot layout.
 */
package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsChasSlotImpl;

import java.net.InetAddress;
import java.util.List;

/**
 * The TS-270 InfiniBand switch (sysObjectID 1.3.6.1.4.1.6203.6): 17 slots, the controllers in 9 and 10.
 */
public class Ts270ChassisManager extends TsIbChassisManager {

	public Ts270ChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth) throws MoException {
		super(factory, chassisAddr, auth);
	}

	protected List createChassisSlots() {
		// 17 is the slot count; the array lists the controller slot numbers.
		return TsChasSlotImpl.createLayout(17, new int[] { 9, 10 });
	}
}
