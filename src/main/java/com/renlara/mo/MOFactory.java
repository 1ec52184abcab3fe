/*
 * Hands out the managed objects that work over one SNMP session. Config and bridging managers are
 * built fresh on each call, so callers own them. SRP and topology managers come from two static
 * tables keyed by session, so every caller with the same session shares one instance.
 */
package com.renlara.mo;

import com.renlara.mo.impl.ConfigManagerImpl;
import com.renlara.mo.impl.IbTopologyManagerImpl;
import com.renlara.mo.impl.SrpManagerImpl;
import com.renlara.mo.impl.TsBridgingManagerImpl;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.Hashtable;

/**
 * Creates the SNMP managed objects of a chassis session. The SRP and topology managers are kept,
 * one per session, until removed when the device is closed.
 */
public class MOFactory {

	/**
	 * Each session keys at most one manager; Hashtable takes no null key, so the get methods need
	 * a non-null session.
	 */
	private static Hashtable srpManagers = new Hashtable(); // SnmpSession -> SrpManager
	private static Hashtable topoManagers = new Hashtable(); // SnmpSession -> TsIbTopologyManager

	private MOFactory() {
	}

	public static ConfigManager createConfigManager(SnmpSession session) throws MoException {
		return new ConfigManagerImpl(session);
	}

	public static TsBridgingManager createTsBridgingManager(SnmpSession session) throws MoException {
		return new TsBridgingManagerImpl(session);
	}

	/**
	 * Synchronized on the class so that two threads asking for a new session cannot each create
	 * and store their own manager.
	 */
	public static synchronized SrpManager getSrpManager(SnmpSession session) {
		SrpManager manager = (SrpManager) srpManagers.get(session);
		if (manager == null) {
			manager = new SrpManagerImpl(session);
			srpManagers.put(session, manager);
		}
		return manager;
	}

	/**
	 * The null test keeps Hashtable.remove from throwing when a device never had a session.
	 */
	public static synchronized void removeSrpManager(SnmpSession session) {
		if (session != null)
			srpManagers.remove(session);
	}

	public static synchronized TsIbTopologyManager getTopoManager(SnmpSession session) {
		TsIbTopologyManager manager = (TsIbTopologyManager) topoManagers.get(session);
		if (manager == null) {
			// The session only keys the table; the topology manager itself is built without it.
			manager = new IbTopologyManagerImpl();
			topoManagers.put(session, manager);
		}
		return manager;
	}

	public static synchronized void removeTopoManager(SnmpSession session) {
		if (session != null)
			topoManagers.remove(session);
	}
}
