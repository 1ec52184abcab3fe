/*
 * Extends TsIbChassisManager with an SRP manager and a bridging manager. Both are fetched from the
 * factory for the same address and credentials after the superclass constructor has run. The class
 * also answers true to the I/O-module support check.
 */
package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.SrpManager;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsBridgingManager;

import java.net.InetAddress;

/**
 * This class adds support for Manager interfaces that are specific for I/O chassis'.
 */
public abstract class TsIoChassisManager extends TsIbChassisManager {

    SrpManager srpMgr;
    TsBridgingManager bridgeMgr;

    public TsIoChassisManager(XmlMOFactory factory, InetAddress chassisAddr, TsAuthentication auth)
            throws MoException {
        super(factory, chassisAddr, auth);
        srpMgr = factory.getSrpManager(chassisAddr, auth);
        bridgeMgr = factory.getBridgingManager(chassisAddr, auth);
    }

    public boolean supportsIoModules() {
        return true;
    }

	public SrpManager getSrpManager() {
		return srpMgr;
	}

	public TsBridgingManager getBridgingManager() {
		return bridgeMgr;
	}

}
