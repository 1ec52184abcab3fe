package com.renlara.subnet;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.mo.impl.SnmpUtil;
import com.renlara.subnet.mo.McastMgr;
import com.renlara.subnet.mo.PartitionsMgr;
import com.renlara.subnet.mo.RouteMgr;
import com.renlara.subnet.mo.ServicesMgr;
import com.renlara.subnet.mo.SubnetEventListener;
import com.renlara.subnet.mo.SubnetManager;
import com.renlara.subnet.mo.impl.McastMgrImpl;
import com.renlara.subnet.mo.impl.PartitionsMgrImpl;
import com.renlara.subnet.mo.impl.RouteMgrImpl;
import com.renlara.subnet.mo.impl.ServicesMgrImpl;
import com.renlara.subnet.mo.impl.SubnetManagerImpl;
import com.renlara.subnet.mo.impl.SubnetUtil;
import com.renlara.subnet.view.SubnetView;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCounter;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Coordinates fabric-wide operations by communicating with all the fabric's subnets. An object
 * of this class is used by all classes and GUI objects needing to display or update the fabric and 
 * its subnets.
 * 
 * Currently, this class is limited to subnets and its management.
 * 
 */
public class FabricManagerImpl implements FabricManager {
	
	private Frame parentFrame = null;
	
	private SubnetView view;
	private McastMgrImpl mcastMgr;
	private PartitionsMgrImpl partitionsMgr;
	private ServicesMgrImpl servicesMgr;
	private RouteMgrImpl routeMgr;
	
	private Collection subnets = new ArrayList();
	private Vector listeners = new Vector();
    
    private SnmpSession session;
    
    /**
	 * Constructs an instance which will show the subnet view.
     * 
     * @param parentFrame the parent frame of the subnet view
     * @param session the snmp session to communicate with the subnet managers
     */
    public FabricManagerImpl(Frame parentFrame, SnmpSession session) {
        this(session);
        this.parentFrame = parentFrame;
        // The view is created only by this constructor. With the session-only constructor,
        // showSubnetView and isViewVisible would dereference a null view.
        view = new SubnetView(this, parentFrame);
    }
    
    /**
     * Constructs an instance which will not show the subnet view.
     * 
	 * @param session the snmp session to communicate with the subnet managers
     */
    public FabricManagerImpl(SnmpSession session) {    
        this.session = session;
        try {
			// A refresh failure is only logged, so the manager is still built, possibly with an
			// empty subnet list.
			refreshSubnets();
		} catch (MoException e) {
			System.out.println("error refreshing subnets - " + e.getMessage());
			e.printStackTrace();
		}
		
		// The sub-managers are created after the first subnet refresh; refreshAll must not run
		// before this, or it would hit null managers.
		partitionsMgr = new PartitionsMgrImpl(session, this);
		mcastMgr = new McastMgrImpl(session);
		servicesMgr = new ServicesMgrImpl(session);
		routeMgr = new RouteMgrImpl(session);
	}
    
    /**
     * Shows the subnets view. If the view is already visible, show the existing view. 
     * 
     */
    public void showSubnetView() {
        view.showView();
    }
    
   	/**
     * @return true if the subnets view is visible
   	 */
    public boolean isViewVisible() {
        return view.isShowing();
    }
    
    /**
     * Gets the object to be used for locking on. Methods accessing a subnet's attributes,
     * configuring a subnet, or removing a subnet should be synchronized on this object. 
     * 
     * @return object to use to synchronize on 
     */
    public Object getLockObj() {
        // The lock is this instance itself, so synchronized methods on this object share the same
        // lock.
        return this;
    }
    
    /**
	 * Gets the collection of known subnets.
	 * 
	 * @return collection containing the subnets
	 */
	public Collection getSubnets() {
		// This returns the live cache, which is replaced on each refresh. A caller holding it
		// keeps the old list and should iterate under getLockObj.
		return subnets;
	}
    
	/**
	 * Removes the subnet from the fabric link. This removal is done synchronously.   
	 * 
	 * @param subnet subnet to remove
     * @throws MoException if error in communicating with subnet manager
	 */
	public void removeSubnet(SubnetManager subnet) throws MoException {
		synchronized (getLockObj()) {
            // An unknown subnet is ignored without sending anything to the agent.
            if (!subnets.contains(subnet)) return;
		    
			int[] index = SubnetManagerImpl.getSnmpIndex(subnet);
			
			// Set the row status to indicate this entry is to be removed
			int DELETE_VALUE = 6;
			SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(1));
			
			MibNode rowStatus = MibNode.get("smConfigStatus");
			SnmpOID oid = new SnmpOID(rowStatus.getOid(), index);
			
			pdu.addVar(oid, new SnmpInt(DELETE_VALUE));
					
			try {
				sendPdu(pdu);
				
				// Wait for the removal to complete
				int numSecWait = 0;
				// The agent may remove the row some time after the set succeeds, so the row is
				// polled once a second for up to 10 seconds. After that, the refresh runs whether
				// or not the removal is done.
				while (!isSubnetRemovalCompleted(subnet) && numSecWait < 10) {
					Thread.sleep(1000);
					numSecWait++;
				}
				
				// refresh again to remove the subnet from subnet link's cache
				refreshAll();
			} catch (InterruptedException e) {
			} catch (SnmpException e) {
				throw new MoException(e.getMessage());
			}
		}
	}
	
    /*
     * Check to see if removal of subnet is completed by looking if entry in MIB exists
     */
	public boolean isSubnetRemovalCompleted(SubnetManager subnet) {
		int[] index = SubnetManagerImpl.getSnmpIndex(subnet);
		
		// Test if entry exists in MIB
        MibNode node = MibNode.get("smConfigGUID");
		SnmpOID oid = new SnmpOID(node.getOid(), index);
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array(1));
		pdu.addNull(oid);
	
		try {
			// A null response, an SNMP error, a missing varbind or a v2c noSuchInstance all count as
			// the row being gone. Only a varbind with a value counts as the entry still existing.
			SnmpPDU respPdu = sendPdu(pdu);
			if (respPdu == null)
				return true;
			Array retVars = respPdu.getVariables();
			SnmpVarBind varBind = (SnmpVarBind) retVars.elementAt(0);
			if (varBind != null && varBind.getVar().getType() != 5)
				return false;		// Entry still exists in MIB
		} catch (SnmpException e) {
			return true;
		}
		return true;
	}
	
    /**
     * Adds a subnet  with the given attributes to the link synchronously.
     * 
     * @param subnetPrefix the subnet's prefix
     * @param priority the subnet's priority
     * @param smKey the subnet's sm key
     * @param lmc the local mask control value
     * @throws MoException if subnet already exists or error in communicating with subnet manager
     */
	public void addSubnet(AddressId subnetPrefix,
							int priority, 
							AddressId smKey, 
							int lmc) 
        throws MoException {	
		synchronized (getLockObj()) {
            // The duplicate check runs only against the local cache, so it can miss a subnet that
            // was added on the agent after the last refresh.
            SubnetManager subnet = findSubnet(subnetPrefix, subnets);
            if (subnet != null) {
                throw new MoException("Subnet already exists");
            }
            
			int[] index = SubnetManagerImpl.getSnmpIndex(subnetPrefix);
			
			// Set the row status of the new row
			int ADD_VALUE = 4;
			// The row status set is added first so the other columns in this same set apply to the
			// row being created.
			SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
			
			MibNode rowStatus = MibNode.get("smConfigStatus");
			SnmpOID rOid = new SnmpOID(rowStatus.getOid(), index);
			pdu.addVar(rOid, new SnmpInt(ADD_VALUE));
			
			// Set the priority
			MibNode pNode = MibNode.get("smConfigPriority");
			SnmpOID pOid = new SnmpOID(pNode.getOid(), index);
			pdu.addVar(pOid, new SnmpInt(priority));
			
			// Set the smKey
			MibNode smNode = MibNode.get("smConfigSMKey");
			SnmpOID smOid = new SnmpOID(smNode.getOid(), index);
			// When no SM key is given, the subnet prefix bytes are used as the key.
			pdu.addVar(smOid, new SnmpString(smKey != null ? smKey.getValue() : subnetPrefix.getValue()));
			
			// Set the lmc
			MibNode lmcNode = MibNode.get("smConfigLMC");
			SnmpOID lmcOid = new SnmpOID(lmcNode.getOid(), index);
			pdu.addVar(lmcOid, new SnmpInt(lmc));
			
			try {
				sendPdu(pdu);
				
				// Wait for the subnet discovery process to start
				int numSecWait = 0;
				// Polls once a second for up to 10 seconds until the oper status leaves the
				// discovering value. The SnmpException thrown by isSubnetDiscovered is wrapped
				// below like a failed send.
				while (!isSubnetDiscovered(subnetPrefix) && numSecWait < 10) {
					Thread.sleep(1000);
					numSecWait++;
				}
				
				// refresh again to add the subnet to subnet link's cache
				refreshAll();
			} catch (InterruptedException ie) {
			} catch (SnmpException e) {
				throw new MoException(e.getMessage());
			}
		}
    }
    
	/*
	 * Check to see if subnet has started discovering by checking if subnet is still initializing
	 */
	public boolean isSubnetDiscovered(AddressId subnetPrefix) throws MoException, SnmpException {
		int SUBNET_DISCOVERING = 1;
		int[] index = SubnetManagerImpl.getSnmpIndex(subnetPrefix);
		
		MibNode node = MibNode.get("smConfigOperStatus");
		SnmpOID oid = new SnmpOID(node.getOid(), index);
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array(1));
		pdu.addNull(oid);
	
		SnmpPDU respPdu = sendPdu(pdu);
		// Unlike the removal check, a null response is not handled here.
		Array retVars = respPdu.getVariables();
		
		SnmpVarBind varBind = (SnmpVarBind) retVars.elementAt(0);
		if (varBind == null)
			return false;
		SnmpVar var = varBind.getVar();
		if (var instanceof SnmpInt) {
			int intVal = ((SnmpInt) var).getValue();
			// Any integer other than discovering counts as started, including error states. A
			// missing varbind or a value that is not an integer counts as not yet started.
			if (intVal != SUBNET_DISCOVERING) {
				return true;
			}
		}
			
		return false;
	}
    
	/**
	 * Edits the subnet with the new property values.
	 * 
	 * @param subnet subnet to edit
     * @param props map containing the property values to edit
     * @throws MoException if error in editing subnet
	 */
	public void editSubnet(SubnetManager subnet, Map props) throws MoException {
		// Use the props map to determine which properties to edit
		int[] index = SubnetManagerImpl.getSnmpIndex(subnet);
		// Only keys present in props are sent. A value of the wrong type throws
		// ClassCastException, and a null value throws NullPointerException, before anything is
		// sent.
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(props.size()));
					
		if (props.containsKey("priority")) {
			MibNode node = MibNode.get("smConfigPriority");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("priority")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
	
		if (props.containsKey("response timeout")) {
			MibNode node = MibNode.get("smConfigResponseTimeout");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("response timeout")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("sweep interval")) {
			MibNode node = MibNode.get("smConfigSweepInterval");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("sweep interval")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("master poll interval")) {
			MibNode node = MibNode.get("smConfigMasterPollInterval");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("master poll interval")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("master poll retries")) {
			MibNode node = MibNode.get("smConfigMasterPollRetries");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("master poll retries")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("max active sms")) {
			MibNode node = MibNode.get("smConfigMaxActiveSMs");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("max active sms")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("lmc")) {
			MibNode node = MibNode.get("smConfigLMC");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("lmc")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		try {
			// The send and the refresh share one lock, so no other locked operation sees the state
			// after the set but before the cache is refreshed.
			synchronized (getLockObj()) {
				sendPdu(pdu);
				refreshSubnets();
			}	
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
	}
	
	/**
	 * Edits the subnet's database synchronization with the new property values.
	 * 
	 * @param subnet subnet to edit database settings for
     * @param props map containing the property values to edit
     * @throws MoException if error in editing subnet
	 */
	public void editSubnetDbSync(SubnetManager subnet, Map props) throws MoException {
		// Use the props map to determine which properties to edit
		int[] index = SubnetManagerImpl.getSnmpIndex(subnet);
		
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(props.size()));
		
		if (props.containsKey("enable DB Sync")) {
			MibNode node = MibNode.get("smDbSyncEnable");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			Boolean val = (Boolean)props.get("enable DB Sync");
			// true maps to 1 and false maps to 2.
			if (val.booleanValue()) {
				pdu.addVar(oid, new SnmpInt(1));
			} else {
				pdu.addVar(oid, new SnmpInt(2));
			}
		}
		
		if (props.containsKey("max bkup SMs")) {
			MibNode node = MibNode.get("smDbSyncMaxBackupSMs");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("max bkup SMs")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("session timeout")) {
			MibNode node = MibNode.get("smDbSyncSessionTimeout");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("session timeout")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("poll interval")) {
			MibNode node = MibNode.get("smDbSyncPollInterval");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("poll interval")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("cold sync timeout")) {
			MibNode node = MibNode.get("smDbSyncColdSyncTimeout");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("cold sync timeout")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("cold sync limit")) {
			MibNode node = MibNode.get("smDbSyncColdSyncLimit");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("cold sync limit")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("cold sync limit period")) {
			MibNode node = MibNode.get("smDbSyncColdSyncLimitPeriod");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("cold sync limit period")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("new session delay")) {
			MibNode node = MibNode.get("smDbSyncNewSessionDelay");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("new session delay")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		if (props.containsKey("resync interval")) {
			MibNode node = MibNode.get("smDbSyncResyncInterval");
			SnmpOID oid = new SnmpOID(node.getOid(), index);
			int val = ((Integer)props.get("resync interval")).intValue();
			pdu.addVar(oid, new SnmpInt(val));
		}
		
		try {
			synchronized (getLockObj()) {
				sendPdu(pdu);
				refreshSubnets();
			}	
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
	}
	
	/**
	 * Adds a subnet event listener to this object
	 * 
	 * @param listener listener to add
	 */
	public void addSubnetEventListener(SubnetEventListener listener) {
		// Duplicates are allowed, so a listener added twice is notified twice.
		listeners.add(listener);
    }
	
	/**
	 * Removes a subnet event listener from this object if the listener is found in the list
	 * of registered listeners.
	 *  
	 * @param listener listener to remove
	 */
	public void removeSubnetEventListener(SubnetEventListener listener) {
	    if (listeners.contains(listener)) {
	        listeners.remove(listener);
	    }
	}

	/**
	 * Fires a subnet changed event to all registered listeners. 
	 * 
	 * @param subnets subnets that are added, removed, or changed
	 * @param changeType type of change (1 added, 2 removed, 3 changed)
	 */
	protected void fireSubnetsChanged(SubnetManager[] subnets, short changeType) {
	    Iterator i = ((Vector) listeners.clone()).iterator();
	    while (i.hasNext()) {
	        SubnetEventListener listener = (SubnetEventListener) i.next();
	        // Change types: 1 is added, 2 is removed and 3 is changed. Any other value notifies no
	        // one.
	        switch (changeType) {
	        case	1:
	            listener.subnetsAdded(subnets);
	            break;
	        case	2:
	            listener.subnetsRemoved(subnets);
	            break;
	        case	3:
	            listener.subnetsChanged(subnets);
	            break;
	        }   
	    }
	}
	
	/**
	 * Gets the mcast mgr containing all the mcast groups for the fabric
	 * 
	 * @return the mcast mgr for the fabric
	 */
	public McastMgr getMcastMgr() {
		return mcastMgr;
	}
	
	/**
	 * Gets the partitions mgr containing all the partitions for the fabric
	 * 
	 * @return the partitions mgr for the fabric
	 */
	public PartitionsMgr getPartitionsMgr() {
		return partitionsMgr;
	}
	
	/**
	 * Gets the services mgr containing all the services for the fabric
	 * 
	 * @return the services mgr for the fabric
	 */
	public ServicesMgr getServicesMgr() {
		return servicesMgr;
	}
	
	/**
	 * Gets the route mgr containing all the routes for the fabric
	 * 
	 * @return the route mgr for the fabric
	 */
	public RouteMgr getRouteMgr() {
		return routeMgr;
	}
	
    /**
     * {@inheritDoc}
     */
    public void refreshAll() throws MoException {
    	synchronized (getLockObj()) {
			refreshSubnets();
			partitionsMgr.refreshAll();
			mcastMgr.refreshAll();
			// The route manager is not refreshed here.
			servicesMgr.refresh();
		}
    }
    
    /**
     * Clearing reports every cached subnet as removed. The route manager is not cleared.
     */
    public void clearAll() {
        clearSubnets();
        partitionsMgr.clear();
		mcastMgr.clear();
		servicesMgr.clear();
    }
    
	private void clearSubnets() {
		synchronized (getLockObj()) {
			if (!subnets.isEmpty()) {
				SubnetManager[] cleared = new SubnetManager[subnets.size()];
				subnets.toArray(cleared);
				subnets = new ArrayList();
				fireSubnetsChanged(cleared, (short) 2);
			}
		}
	}
    
    private void refreshSubnets() throws MoException {	
		SnmpTable sTable = retrieveSubnets();		
		SnmpTable dbTable = retrieveSmDbSyncs();
		
		refreshSubnetsCache(sTable, dbTable);	
	}
    
	private void refreshSubnetsCache(SnmpTable sTable, SnmpTable dbTable) throws MoException {
	    // Get the collection of new list of subnets
		Collection changedSubnets = new ArrayList();
	    Collection latestSubnets = updateSubnets(changedSubnets, sTable, dbTable);
	    // The added and removed sets are computed against the old cache before it is replaced,
	    // because after the assignment below that comparison can no longer be made.
	    Collection newSubnets = SubnetUtil.getAdded(subnets, latestSubnets);
	    Collection removedSubnets = SubnetUtil.getRemoved(subnets, latestSubnets);
	    
	    // Update list of subnets
	    subnets = latestSubnets;
	    
	    // Notify if any changes in subnets
	    int numAdded = newSubnets.size();
		// Events fire in a fixed order: added, then removed, then changed. Each kind fires only if
		// it has at least one subnet.
		if (numAdded > 0) {
		    SubnetManager[] added = new SubnetManager[numAdded]; 
		    newSubnets.toArray(added);
		    fireSubnetsChanged(added, (short) 1);
		}
		
		int numRemoved = removedSubnets.size();
		if (numRemoved > 0) {
		    SubnetManager[] removed = new SubnetManager[numRemoved]; 
		    removedSubnets.toArray(removed);
		    fireSubnetsChanged(removed, (short) 2);
		} 
		
		int numChanged = changedSubnets.size();
		if (numChanged > 0) {
		    SubnetManager[] changed = new SubnetManager[numChanged];
		    changedSubnets.toArray(changed);
		    fireSubnetsChanged(changed, (short) 3);
		}
	}
	
	private Collection updateSubnets(Collection changedSubnets, SnmpTable sTable, SnmpTable dbTable) throws MoException {
	    // Create list from current data
	    List latestSubnets = new ArrayList();

		int numRows = 0;
	    if (sTable != null && dbTable != null) {
            numRows = sTable.getNumRows();
	    }
		for (int i=0; i<numRows; i++) {
			byte[] subnetPrefix = ((SnmpString)sTable.get("smConfigSubnetPrefix", i)).getValue();
			byte[] guid = ((SnmpString)sTable.get("smConfigGUID", i)).getValue();
			int priority = ((SnmpInt)sTable.get("smConfigPriority", i)).getValue();
			byte[] smKey = ((SnmpString)sTable.get("smConfigSMKey", i)).getValue();
			int adminStatus = ((SnmpInt)sTable.get("smConfigAdminStatus", i)).getValue();
			int operStatus = ((SnmpInt)sTable.get("smConfigOperStatus", i)).getValue();
			long actCount = ((SnmpCounter)sTable.get("smConfigActCount", i)).getValue();
			int sweepIntvl = ((SnmpInt)sTable.get("smConfigSweepInterval", i)).getValue();
			int respTimeout = ((SnmpInt)sTable.get("smConfigResponseTimeout", i)).getValue();
			int mstrPollIntvl = ((SnmpInt)sTable.get("smConfigMasterPollInterval", i)).getValue();
			int mstrPollRetries = ((SnmpInt)sTable.get("smConfigMasterPollRetries", i)).getValue();
			int maxActiveSms = ((SnmpInt)sTable.get("smConfigMaxActiveSMs", i)).getValue();
			int lmc = ((SnmpInt)sTable.get("smConfigLMC", i)).getValue();
			
			AddressId subnetId = new AddressId(subnetPrefix);
			
			AddressId objGuid = new AddressId(guid);
			AddressId smKeyId = new AddressId(smKey);
						
			SubnetManagerImpl newSubnet = new SubnetManagerImpl(subnetId, objGuid, priority, smKeyId, adminStatus, operStatus, actCount, sweepIntvl, respTimeout, mstrPollIntvl, mstrPollRetries, maxActiveSms, lmc);
				
			// Read the corresponding row of the smDbSync table to add database sync info
			byte[] dbSubnetPrefix = ((SnmpString)dbTable.get("smDbSyncSubnetPrefix", i)).getValue();
			int dbSyncEnable = ((SnmpInt)dbTable.get("smDbSyncEnable", i)).getValue();
			int dbSyncMaxBackupSMs = ((SnmpInt)dbTable.get("smDbSyncMaxBackupSMs", i)).getValue();
			int dbSyncSessionTimeout = ((SnmpInt)dbTable.get("smDbSyncSessionTimeout", i)).getValue();
			int dbSyncPollInterval = ((SnmpInt)dbTable.get("smDbSyncPollInterval", i)).getValue();
			int dbSyncColdSyncTimeout = ((SnmpInt)dbTable.get("smDbSyncColdSyncTimeout", i)).getValue();
			int dbSyncColdSyncLimit = ((SnmpInt)dbTable.get("smDbSyncColdSyncLimit", i)).getValue();
			int dbSyncColdSyncLimitPeriod = ((SnmpInt)dbTable.get("smDbSyncColdSyncLimitPeriod", i)).getValue();
			int dbSyncNewSessionDelay = ((SnmpInt)dbTable.get("smDbSyncNewSessionDelay", i)).getValue();
			int dbSyncResyncInterval = ((SnmpInt)dbTable.get("smDbSyncResyncInterval", i)).getValue();
			int dbSyncState = ((SnmpInt)dbTable.get("smDbSyncState", i)).getValue();
				
			AddressId dbSubnetId = new AddressId(dbSubnetPrefix);
							
			if (!dbSubnetId.equals(subnetId)) {
				throw new MoException("Mismatched subnet entries in smConfig and smDbSync tables.");
			}
			newSubnet.setDBSyncInfo(dbSyncEnable, dbSyncMaxBackupSMs, dbSyncSessionTimeout, dbSyncPollInterval, 
									dbSyncColdSyncTimeout, dbSyncColdSyncLimit, dbSyncColdSyncLimitPeriod, dbSyncNewSessionDelay, 
									dbSyncResyncInterval, dbSyncState);
		
		    // Existing subnet objects are reused and updated in place, so references held by
		    // listeners and views stay valid across refreshes. Only subnets not seen before get
		    // the newly built object.
		    SubnetManagerImpl subnet = findSubnet(subnetId, subnets);
		    if (subnet == null) {
		        subnet = newSubnet;      
		    }
		    else {
		        // A subnet counts as changed only when updateValues reports a difference, so an
		        // unchanged subnet fires no event.
		        boolean changed = subnet.updateValues(newSubnet);
		        if (changed) {
		            changedSubnets.add(subnet);
		        }
		    }
		    
		    latestSubnets.add(subnet);
		}
	    
	    return latestSubnets;
	}
	
	/*
	 * Retrieve the subnets from the subnet manager
	 */
	private SnmpTable retrieveSubnets() throws MoException {
		// This passes 5 as the row count to getBulkVars, and 10 as the other bulk argument.
		int numSubnets = 5;
		MibNode startNode = MibNode.get("smConfigSubnetPrefix");
		MibNode endNode = MibNode.get("smNodeSubnetPrefix");
		
		try {
			List varList = SnmpUtil.getBulkVars(startNode, endNode, 10, numSubnets, session);
			HashMap sMap = SnmpUtil.mapVars(varList);
			
			if (sMap == null) {
				return null;
			} else {
			    // The map is keyed by the first column's name, and that entry holds the whole
			    // table.
			    SnmpTable sTable = (SnmpTable) sMap.get("smConfigSubnetPrefix");
			    return sTable;
			}
		} catch (SnmpException e) {
		    e.printStackTrace();
			throw new MoException("Error retrieving subnets: " + e.getMessage());
		}
	}
	
	/*
	 * Retrieve the database sync info of subnets from the subnet manager
	 */
	private SnmpTable retrieveSmDbSyncs() throws MoException {
		int numSubnets = 5;
				
		MibNode startNode = MibNode.get("smDbSyncSubnetPrefix");
		int[] oid = startNode.getOid();
		SnmpOID startOid = new SnmpOID(oid);
		
		// End the bulk walk by incrementing the second last sub-id of the
		// "smDbSyncSubnetPrefix" oid
		int newOid[] = new int[oid.length];
		System.arraycopy(oid, 0, newOid, 0, oid.length);
		newOid[newOid.length - 2]++;
		
		SnmpOID endOid = new SnmpOID(newOid);
		
		try {
			List varList = SnmpUtil.getBulkVars(startOid, endOid, 10, numSubnets, session);
			HashMap sMap = SnmpUtil.mapVars(varList);
			if (sMap == null) {
				return null;
			} else {
		        SnmpTable sTable = (SnmpTable) sMap.get("smDbSyncSubnetPrefix");
		        return sTable;
		    }
	    } catch (SnmpException e) {
	        e.printStackTrace();
	        throw new MoException("Error retrieving subnets database sync info: " + e.getMessage());
	    }
	}
	
	protected SubnetManagerImpl findSubnet(AddressId subnetId, Collection c) {
		Iterator iterator = c.iterator();
	    while (iterator.hasNext()) {
	        SubnetManagerImpl subnet = (SubnetManagerImpl) iterator.next();
	        if (subnet.getSubnetPrefix().equals(subnetId)) {
	            return subnet;
	        }
	    }
	    return null;
	}
	
	/*
	 * Send a SNMP PDU to subnet
	 */
	protected SnmpPDU sendPdu(SnmpPDU pdu) throws SnmpException {
		return session.send(pdu);
	}
}
