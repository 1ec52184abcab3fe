package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.ChassisMgmtConfig;
import com.renlara.mo.IbSmConfig;
import com.renlara.mo.IbTopology;
import com.renlara.mo.IbTopologyListener;
import com.renlara.mo.MissingMasterSmException;
import com.renlara.mo.MoException;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsIbTopologyManager;
import com.renlara.mo.TsSwitchNode;
import com.galtetix.dm.DeviceConnectData;
import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.SnmpSession;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages and represents subnet topologies. <br>
 *
 * Design Description:  This class manages access to the subnet topology, and
 * provides a lock object to synchronize on for added safety.
 */
public class IbTopologyManagerImpl implements TsIbTopologyManager {

    private static Log LOG = LogFactory.getLog(IbTopologyManagerImpl.class);

    private EventListenerList listeners = new EventListenerList();
    private ChassisMgmtConfig[] chassisMgmtConfigs;
    private Collection chassisInfos;
    private Map ibTopologies = new HashMap();

    public Object getLockObj() {
        return this; // used as a synchronization lock object
    }

    public Collection getAllTopologies() {
        // This is a live view of the current map; after a refresh it still reflects the old map,
        // not the new one.
        return ibTopologies.values();
    }

    public IbTopology getTopology(AddressId guid) {
        // given a node or port GUID, find the one subnet topology it belongs to
        // if none, returns null

        Collection allTopos = ibTopologies.values();
        Iterator topoIter = allTopos.iterator();
        while (topoIter.hasNext()) {
            IbTopology topo = (IbTopology)topoIter.next();
            // Returns the first topology holding the GUID, so the result depends on map iteration
            // order if a GUID ever appeared in two topologies.
            if (topo.getNode(guid) != null) {
                // one match is enough:  topologies can not overlap
                return topo;
            }
        }
        return null;
    }

    public IbTopology getTopology(InetAddress chassAddr) {
        // given IP address belonging to a chassis, find its topology, if any
        // returns null if not found

        if (chassisInfos != null) {
            Iterator iter = chassisInfos.iterator();
            while (iter.hasNext()) {
                ChassisNodeInfo chassInfo = (ChassisNodeInfo)iter.next();
                // Only the first chassis entry with a matching address is considered; a null
                // chassis address in the list would throw here.
                if (chassInfo.getChassAddr().equals(chassAddr)) {
                    // Without a GUID, the address-based scan over switch nodes is the only way to
                    // locate the topology.
                    if (chassInfo.getGuid() != null) {
                        // found a chassis with this IP address
                        return getTopology(chassInfo.getGuid());
                    } else {
                        // no GUID known, fall back to searching by address
                        return findTopologyByAddress(chassAddr);
                    }
                }
            }
        }
        return null;  // not found
    }

    private IbTopology findTopologyByAddress(InetAddress addr) {
        // try to find a topology managed by this chassis by searching its
        // contents for a switch node with the given address

        Collection allTopos = ibTopologies.values();
        Iterator topoIter = allTopos.iterator();
        while (topoIter.hasNext()) {
            IbTopology topo = (IbTopology)topoIter.next();
            if (topo != null) {
                Collection nodes = topo.getAllNodes();
                for (Iterator i=nodes.iterator(); i.hasNext(); ) {
                    Object node = i.next();
                    // Nodes other than TsSwitchNode are ignored, and a switch whose device address
                    // is null would throw here.
                    if (node instanceof TsSwitchNode &&
                        ((TsSwitchNode)node).getDeviceAddress().equals(addr)) {
                        return topo;
                    }
                }
            }
        }
        return null;
    }

    public void setTsDevices(DeviceConnectData[] devices) {
        // sets the devices (i.e. switch chassis) to be monitored as described
        // by an array of configuration info instances
        ChassisMgmtConfig[] mgmtConfigs = new ChassisMgmtConfig[devices.length];

        // An UnknownHostException on any device leaves the previous chassisMgmtConfigs untouched,
        // so a partial conversion is never installed.
        try {
            //convert array of DeviceConnectData instances to ChassisMgmtConfigs
            for (int i = 0; i < mgmtConfigs.length; i++) {
                //create a new TsAuthentication instance
                InetAddress chassAddr = devices[i].getDeviceAddress();
                // Only the write community is carried over; it also serves as the SNMP read
                // community in retrieveChassisInfo and refreshTopology.
                TsAuthentication auth = new TsAuthentication("",
                                                             "".toCharArray(),
                                                             devices[i].
                                                             getWriteCommunity());

                // create a new ChassisMgmtConfig instance:
                // the SNMP community defines chassis access
                mgmtConfigs[i] = new ChassisMgmtConfig(chassAddr, auth);
                mgmtConfigs[i].setEnabled(devices[i].isEnabled());
            }

            // if no exception, accept these new devices as replacements for
            // the old devices
            this.chassisMgmtConfigs = mgmtConfigs;
        } catch (UnknownHostException e) {
            //log error and ignore
            LOG.error(e.toString(), e);
        }
    }
    
    public void setTsDevices(ChassisMgmtConfig[] devices) {
        // The array is stored as given, so later changes by the caller are seen by the next
        // refresh.
        this.chassisMgmtConfigs = devices;
    }

    public void refreshTopology() throws MissingMasterSmException, MoException {
        // refreshes all subnet topology information

        if (chassisMgmtConfigs == null || chassisMgmtConfigs.length == 0) {
            // Null and empty configurations are rejected before a session is opened.
            throw new MoException("No Chassis have been specified.");
        }

        // collects the refreshed topologies
        Map curTopos = new HashMap();
        
        SnmpSession cSession = createCollectSession();
        // Holding the manager's own monitor also blocks anyone else synchronizing on getLockObj()
        // while the topology and chassis maps are being swapped.
        synchronized(getLockObj()) {   // only one refresh at a time
            try {
                cSession.open();  // session used for retrieving topology data

                Map chassInfoMap = retrieveChassisInfo(chassisMgmtConfigs);

                // generate the set of topologies to be analyzed
                Collection keys = chassInfoMap.keySet();
                Collection chassisInfos = chassInfoMap.values();
                TsIbTopologyImpl topo;
                Iterator keyIter = keys.iterator();
                while (keyIter.hasNext()) {
                    ChassisMgmtConfig mgmtConfig = (ChassisMgmtConfig)keyIter.next();
                    ChassisNodeInfo cInfo = (ChassisNodeInfo)chassInfoMap.get(mgmtConfig);
                    // only retrieve and map topology if the chassis is the master SM
                    IbSmConfig smConfig = cInfo.getSmConfig();
                    if (smConfig != null && smConfig.isMasterSm()) {
                        InetAddress chassAddr = mgmtConfig.getDeviceAddress();

                        // Topologies are keyed by the master SM chassis address, so an existing
                        // instance for the same address is reused and refreshed in place rather
                        // than rebuilt.
                        topo = (TsIbTopologyImpl)ibTopologies.get(chassAddr);
                        if (topo == null) {
                            topo = new TsIbTopologyImpl();
                        }

                        // update the mgmt session to read this topology
                        cSession.setAddress(chassAddr);
                        cSession.setReadCommunity(mgmtConfig.
                                                  getAuthentication().
                                                  getSnmpCommunity());

                        // refresh and map the subnet topology
                        topo.refreshTopology(cSession, chassisInfos);
                        curTopos.put(chassAddr, topo);
                    }
                }

                // upload the collected chassis data, and refreshed topologies
                ibTopologies = curTopos;
                // chassisInfos is replaced only after every topology refreshed without an
                // exception; on failure the previous topologies and chassis info stay in place.
                this.chassisInfos = chassisInfos;

                // inform listeners so they can refresh themselves
                fireTopologyChanged();

            } catch(MoException moe) {
                // MoException passes through unchanged; any other exception is logged and wrapped,
                // so callers only see MoException or MissingMasterSmException.
                throw moe;
            } catch (Exception e) {
                LOG.error("Error refreshing topology: "+ e, e);
                throw new MoException(e.getMessage());
            } finally {
                if (cSession != null) {
                    cSession.close();
                }
            }
        }
    }

    protected Map retrieveChassisInfo(ChassisMgmtConfig[] mgmtConfigs)
            throws MoException {
        // query each enabled switch chassis to retrieve essential chassis info
        Map infoMap = new HashMap();
        String deviceName ="";
        
        SnmpSession cSession = createCollectSession();
        // The outer try only maps a SocketException from opening the session; everything thrown
        // inside the loop is wrapped by the inner catch.
        try {    // outer try block for the session
            cSession.open();  // session retrieves chassis general info
            
            try {
                for (int i=0; i < mgmtConfigs.length; i++) {
                    
                    //only retrieve topology for enabled switches
                    if (!mgmtConfigs[i].isEnabled()) {
                        //skip disabled devices
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Switch "+ mgmtConfigs[i].getDeviceName() + " is not enabled, skipping");
                        }
                        continue;
                    }

                    ChassisMgmtConfig mgmtConfig = mgmtConfigs[i];
                    InetAddress addr = mgmtConfig.getDeviceAddress();
                    deviceName = mgmtConfig.getDeviceName();
                    String community = mgmtConfig.getAuthentication().getSnmpCommunity();
                    // A missing address or an empty community skips this chassis instead of
                    // failing the whole retrieval.
                    if (addr != null && community != null &&
                        community.length() != 0) {
                        cSession.setAddress(addr);
                        cSession.setReadCommunity(community);
                    } else {
                        LOG.warn("Incomplete management configuration for switch "+
                                 deviceName + ", ignoring");
                        continue;
                    }
                    
                    // Unreachable switches are left out of the returned map, so they never become
                    // candidates for a master SM topology.
                    if (!SnmpUtil.checkAlive(cSession)) {
                        LOG.warn("Switch " + deviceName + " is not up, skipping");
                        continue;
                    }
                    ChassisNodeInfo chassInfo = new ChassisNodeInfo(cSession);

                    // The map is keyed by the config object, so two configs for the same address
                    // produce two entries.
                    infoMap.put(mgmtConfig, chassInfo);

                }

            } // end inner try block
            catch(Exception e) {  // re-throw unexpected inner exceptions
                LOG.error("Error retrieving chassis info: "+ e.toString(), e);
                throw new MoException("Error retrieving chassis info: "+ e);
            }
        }
        catch (SocketException e) {
            LOG.error(e.toString(), e);
            throw new MoException(e.getMessage());
        } finally {
            // The session is closed on every path, including the exceptions rethrown above.
            if (cSession != null) {
                cSession.close();
            }
        }

        return infoMap;
    }

    /**
     * Add a listener to the list that's notified each time a new
     * IbTopology instance has been refreshed.
     */
    public void addTopologyListener(IbTopologyListener listener) {
        listeners.add(IbTopologyListener.class, listener);
    }

    /**
     * Remove a listener from the list that's notified each time a new
     * IbTopology instance has been refreshed.
     */
    public void removeTopologyListener(IbTopologyListener listener) {
        listeners.remove(IbTopologyListener.class, listener);
    }

    /**
     * Notify all listeners of a topology change
     */
    protected void fireTopologyChanged() {
        // Guaranteed to return a non-null array
        Object[] listArr = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        // skip over the first element - it is the class of the listener
        // (weird, but it is spec'd this way)
        for (int i = listArr.length - 2; i >= 0; i -= 2) {
            // EventListenerList stores pairs of (listener class, listener), so even indexes hold
            // the class and odd indexes the listener; walking from length - 2 down by 2 visits
            // each pair last-added first.
            if (listArr[i] == IbTopologyListener.class) {
                ((IbTopologyListener)listArr[i + 1]).topologyChanged();
            }
        }
    }

    private SnmpSession createCollectSession() {
        //inherit settings in main configuration session
        SnmpSession session = new SnmpSession();
        //get settings from main configuration session
        SnmpSession chassSession = Discover.getSession();
        // Without a discovery session the new session keeps SnmpSession's default timeout and
        // retries.
        if (chassSession != null) {
            session.setTimeout(chassSession.getTimeout());
            session.setRetries(chassSession.getRetries());
        }
        
        return session;
    }
    
}
