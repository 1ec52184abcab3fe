package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.SrpManager;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsBridgingManager;

import java.net.InetAddress;

/**
 * A chassis that switches InfiniBand only: it has no I/O modules, so no SRP and no bridging manager
 * (TsIoChassisManager adds them).
 */
public abstract class TsIbChassisManager extends XmlChassisManager {

	public TsIbChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth)
		throws MoException {
		super(factory, chassisAddr, auth);
	}

	/**
	 * Always throws. Callers can test supportsIoModules first.
	 */
	public SrpManager getSrpManager() throws MoException {
		throw new MoException("The chassis has no I/O modules: no SRP");
	}

	/**
	 * Always throws, like getSrpManager.
	 */
	public TsBridgingManager getBridgingManager() throws MoException {
		throw new MoException("The chassis has no I/O modules: no bridging");
	}
}
