package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.TsAuthentication;

import java.net.InetAddress;

/**
 * The TS-120 InfiniBand switch (sysObjectID 1.3.6.1.4.1.6203.5): one slot, its controller card.
 */
public class Ts120ChassisManager extends TsIbChassisManager {

	/**
	 * Keeps the inherited createChassisSlots: slot 1 only, a controller slot.
	 */
	public Ts120ChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth) throws MoException {
		super(factory, chassisAddr, auth);
	}
}
