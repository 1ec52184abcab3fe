/*
 * Hands out one manager per chassis address for chassis, SRP, bridging and fabric management, plus
 * a single topology manager. Each kind is kept in its own map keyed by InetAddress. A lazily built
 * singleton loads the MIB tree and the SNMP error texts once, before the first caller gets it.
 * Bridging and fabric managers share one SNMP session per address from getSnmpSession, which
 * resets that session's community strings on each request. releaseChassisManager drops every
 * per-address entry together and closes the session, so the next request for that address builds
 * fresh objects.
 */
package com.renlara.mo.xml;

import com.renlara.mo.MOFactory;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpManager;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsBridgingManager;
import com.renlara.mo.TsChassisManager;
import com.renlara.mo.TsIbTopologyManager;
import com.renlara.mo.impl.IbTopologyManagerImpl;
import com.renlara.subnet.FabricManager;
import com.renlara.subnet.FabricManagerImpl;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory for the managed object managers, cached per chassis address.
 *
 */
public class XmlMOFactory
{
	private static final Log LOG =
		LogFactory.getLog (XmlMOFactory.class);

	/**
	 * Created on the first getInstance call and guarded by the class lock that the static
	 * synchronized getInstance takes.
	 */
	private static XmlMOFactory instance = null;

    /**
     * Each map holds at most one entry per chassis address; the public methods reach them under
     * the instance lock, since HashMap does no locking of its own.
     */
    private HashMap srpManagers   = new HashMap ();
    private HashMap chassManagers = new HashMap ();
    private HashMap bridgeManagers = new HashMap ();
    private HashMap fabricManagers = new HashMap ();
    private HashMap snmpSessions = new HashMap ();
    private HashMap xmlClients = new HashMap ();

    /**
     * Topology manager not tied to any address; built on demand and cleared by
     * releaseTopologyManager.
     */
    TsIbTopologyManager topoMan = null;

	public static synchronized XmlMOFactory getInstance ()
	{
		// Setup runs only on the first call; because the class lock is held, other callers wait
		// until the MIBs and error texts are loaded rather than seeing a half-built instance.
		if (instance == null) {
			instance = new XmlMOFactory ();
			instance.initMibs ();
			instance.loadSnmpErrorMessages ();
		}

	   	return instance;
	}

	public synchronized TsIbTopologyManager getTopologyManager () throws MoException
	{
		if (topoMan == null) {
			topoMan = new IbTopologyManagerImpl ();
		}
		return topoMan;
	}

	public synchronized TsChassisManager getChassisManager (InetAddress netAddr, TsAuthentication auth) 
		throws MoException
	{
		// Credentials are read before the lookup so that a cached manager can be handed the
		// caller's current password; a new manager gets the whole auth object instead.
		PasswordAuthentication pwAuth = auth.getPwAuthentication ();

		XmlChassisManager mgr = (XmlChassisManager)chassManagers.get (netAddr);

		if (mgr == null) {
			mgr = XmlChassisManager.createManager (this, netAddr, auth);

			chassManagers.put (netAddr, mgr);
		} else {
			mgr.setAuthentication (pwAuth);
		}

		return mgr;
	}

	public synchronized SrpManager getSrpManager (InetAddress netAddr, TsAuthentication auth) throws MoException
	{
		PasswordAuthentication pwAuth = auth.getPwAuthentication ();

		XmlSrpManagerImpl srpMan = (XmlSrpManagerImpl)srpManagers.get (netAddr);

		if (srpMan == null) {
			srpMan = new XmlSrpManagerImpl (netAddr, pwAuth);
			srpManagers.put (netAddr, srpMan);
		} else {
			srpMan.setAuthentication (pwAuth);
		}

		return srpMan;
	}

	public synchronized TsBridgingManager getBridgingManager (InetAddress netAddr, TsAuthentication auth) 
		throws MoException
	{
		try {
			// The session is fetched even when a bridging manager is already cached, so its
			// community strings are set to this caller's value on every call.
			SnmpSession session = getSnmpSession (netAddr, auth.getSnmpCommunity ());

			TsBridgingManager bridgeMgr = (TsBridgingManager)bridgeManagers.get (netAddr);
			if (bridgeMgr == null) {
				bridgeMgr = MOFactory.createTsBridgingManager (session);			
				bridgeManagers.put (netAddr, bridgeMgr);
			}
		 	return bridgeMgr;
		} catch (SocketException e) {
			LOG.error ("Cannot create bridging manager: " + e, e);
			throw new MoException ("Cannot create bridging manager: " + e.toString ());
		}
	}

	public synchronized FabricManager getFabricManager (InetAddress netAddr, TsAuthentication auth) 
		throws MoException
	{
		try {
			// The same per-address session as the bridging manager uses, with its community
			// refreshed before the cache lookup.
			SnmpSession session = getSnmpSession (netAddr, auth.getSnmpCommunity ());

			FabricManager fabricMgr = (FabricManager)fabricManagers.get (netAddr);

			if (fabricMgr == null) {
				fabricMgr = new FabricManagerImpl (session);
				fabricManagers.put (netAddr, fabricMgr);
			}
		 	return fabricMgr;
		} catch (SocketException e) {
			LOG.error ("Cannot create fabric manager: " + e, e);
			throw new MoException ("Cannot create fabric manager: " + e.toString ());
		}
	}


	/**
	 * Forgets every per-address object for this chassis and closes its SNMP session before
	 * removing it; the next getter call for the address opens a new session, while the topology
	 * manager is left as is.
	 */
	public synchronized void releaseChassisManager (InetAddress netAddr)
	{
		srpManagers.remove (netAddr);
		bridgeManagers.remove (netAddr);
		fabricManagers.remove (netAddr);
		chassManagers.remove (netAddr);
		SnmpSession session = (SnmpSession)snmpSessions.get (netAddr);
		if (session != null) {
			session.close ();
			snmpSessions.remove (netAddr);
		}
		xmlClients.remove (netAddr);
	}

	public synchronized void releaseTopologyManager () 
	{
		topoMan = null;
	}

	/**
	 * Returns the cached client with its credentials updated to the caller's, or builds a new
	 * client from the caller's authentication.
	 */
	protected TsXmlClient getXmlClient (InetAddress netAddr, TsAuthentication auth) throws MoException
	{
		TsXmlClient client = (TsXmlClient)xmlClients.get (netAddr);

		if (client == null) {
			client = new TsXmlClient (netAddr, auth.getPwAuthentication ());
		} else {
			client.setAuthentication (auth.getPwAuthentication ());
		}

		return client;
	}

	protected SnmpSession getSnmpSession (InetAddress netAddr, String community) throws SocketException
	{
		// At most one session is opened per address; a cached one is reused, and only its read and
		// write communities are overwritten below, both with the same string.
		SnmpSession session = (SnmpSession)snmpSessions.get (netAddr);
		if (session == null) {
			session = new SnmpSession ();
			session.setVersion (1);
			session.setAddress (netAddr);
			session.open ();
			snmpSessions.put (netAddr, session);
		}
		session.setReadCommunity (community);
		session.setWriteCommunity (community);
		
		return session;
	}

	private void initMibs ()
	{
		// MibNode tracks whether MIB data is already present, so the resource is read only once
		// per process even if several factories were built.
		if (!MibNode.mibsLoaded ()) {
			loadMibs ();
		}
	}


    private static void loadMibs ()
    {	
	String directory = "/com/renlara/dm/";
	ObjectInputStream is = null;
	
	// Any failure, including a missing resource, is logged and swallowed, leaving the MIB tree
	// unloaded; the finally block still closes the stream if it was opened.
	try {
	    is = new ObjectInputStream
		(new BufferedInputStream
	     (Util.getClazz ().getResourceAsStream
	      (directory + "mib.dat")));
	    MibNode.load (is);
	    
	} catch (Exception e) {
	    LOG.error ("Can't open " + directory + "mib.dat");
	    return;
	} finally {
	    if (is != null) {
		try {
		    is.close ();
		} catch (IOException e) {
		    LOG.error (e.toString(), e);
		}
	    }
	}
    }

	/**
	 * The loaded properties become SnmpException's error texts.
	 */
	private void loadSnmpErrorMessages ()
	{
		String fName = "/com/renlara/dm/errors.properties";
		Properties errorProps = new Properties ();
		InputStream is = null;
		// A read failure is only logged, in which case no error properties are passed to
		// SnmpException from here.
		try {
			is = getClass ().getResourceAsStream (fName);
			errorProps.load (is);
			SnmpException.setErrorProperties (errorProps);
		} catch (IOException e) {
			LOG.error ("Could not load properties from " + fName, e);
		} finally {
			if (is != null) {
				try {
					is.close ();
				} catch (IOException e) {
					LOG.error (e.toString(), e);
				}
			}
		}
	}
}
