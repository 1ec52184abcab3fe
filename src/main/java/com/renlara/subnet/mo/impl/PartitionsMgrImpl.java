/*
 * Keeps a local cache of Partition objects mirrored from a remote subnet manager over SNMP, and
 * changes partitions and their members by sending SNMP set requests. Each mutator builds one PDU
 * of config variables at the global index, ending with an action code, sends it through sendPdu
 * and then calls refresh. refresh bulk-reads the partition table, rebuilds the cache, and notifies
 * registered listeners of added, removed and changed partitions. Mutations, refreshes and clear
 * all synchronize on the instance itself (getLockObj), so listener callbacks run on the caller's
 * thread while that monitor is held.
 */
package com.renlara.subnet.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.impl.SnmpTable;
import com.renlara.mo.impl.SnmpUtil;
import com.renlara.subnet.FabricManager;
import com.renlara.subnet.SubnetConstants;
import com.renlara.subnet.mo.Partition;
import com.renlara.subnet.mo.PartitionEventListener;
import com.renlara.subnet.mo.PartitionsMgr;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.util.Array;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Manages our cache of Partition objects and send commands to
 * the destination Subnet Manager.
 */

public class PartitionsMgrImpl implements PartitionsMgr {
    /**
     * Replaced wholesale by refresh and clear rather than edited in place, so a reference taken
     * earlier from getPartitions keeps the old contents. Every element is a PartitionImpl, because
     * entries are only created in updatePartitions.
     */
    private Collection partitions;
    private FabricManager subnetMgr;
    private SnmpSession session;
    /**
     * Registered PartitionEventListener objects; duplicates are allowed, and a listener added
     * twice is notified twice per event.
     */
    private Vector listeners = new Vector();

    /**
     * Loads the cache straight away, so the instance is usable as soon as it is constructed.
     */
    public PartitionsMgrImpl(SnmpSession session, FabricManager subnetManager)
    {
        partitions = new ArrayList();
        this.session = session;
        subnetMgr = subnetManager;
        try {
            refresh();
        }
        catch (MoException e) {
            // A failed initial load is only printed, so the manager is still constructed, with an
            // empty cache and no events fired.
            System.out.println("Error refreshing Partitions" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returning this lets outside code lock the same monitor the manager's methods use, for
     * example while iterating the collection from getPartitions.
     */
    public Object getLockObj()
    {
        return this;
    }

    public Collection getPartitions() {
        return partitions;
    }

    /**
     * Sends command to subnet manager to delete the specified partition
     */
    public void removePartition(Partition partition)
            throws MoException
    {
        // Membership is tested with the collection's contains, so a partition not held in the
        // cache causes nothing to be sent.
        synchronized (getLockObj()) {
            if (!partitions.contains(partition)) {
                return;   // partition is not in manager, so we return
            }

            // Every config variable is addressed at this same index, so the PDU writes one set of
            // config values that the agent acts on together.
            int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
            // Action codes used across this class: 2 adds a partition, 3 deletes one, 4 adds a
            // member, 5 removes a member and 6 updates a member.
            final int DELETE_PARTITION_ACTION = 3;

            // set the partition key (-93 is the SNMP SetRequest PDU type)
            SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
            // Each OID is the MIB node's OID with the global index appended; the subnet prefix and
            // key together name the target partition.
            MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
            SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
            pdu.addVar(spOid, new SnmpString(partition.getSubnetPrefix().getValue()));

            MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
            SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
            pdu.addVar(pKeyOid, new SnmpString(partition.getPKey().getValue()));

            MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
            SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
            pdu.addVar(actionOid, new SnmpInt(DELETE_PARTITION_ACTION));

            try {
                // refresh runs only after the send succeeds, so the cache and listeners reflect
                // what the agent reports rather than a local guess. A MoException from refresh
                // propagates as is; only SnmpException is wrapped.
                sendPdu(pdu);
                refresh();
            }
            catch (SnmpException e) {  // TODO determine if this is really a Snmp exception
                throw new MoException(e.getMessage());
            }
        }
    }

    public void addPartition(AddressId subnetPrefix, AddressId pKey)
            throws MoException
    {
        synchronized (getLockObj()) {
            // The duplicate check uses the cached subnet prefix and key, so it fails before
            // anything is sent to the agent.
            Partition partition = findPartition(subnetPrefix, pKey, partitions);
            if (partition != null) {
                throw new MoException("Partition already exists");
            }

            int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
            final int ADD_PARTITION_ACTION = 2;

            // set the partition key
            SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
            MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
            SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
            pdu.addVar(spOid, new SnmpString(subnetPrefix.getValue()));

            MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
            SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
            pdu.addVar(pKeyOid, new SnmpString(pKey.getValue()));

            MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
            SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
            pdu.addVar(actionOid, new SnmpInt(ADD_PARTITION_ACTION));

            try {
                sendPdu(pdu);
                refresh();
            }
            catch (SnmpException e) {
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * Sends command to subnet manager to add the specified member
     */
    public void addMember(Partition partition, AddressId guid, int port, int type)
            throws MoException
    {
        // No cache lookup is made here, and the PDU is built outside the lock; only the send and
        // the following refresh run under the monitor.
        int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
        final int ADD_MEMBER_ACTION = 4;

        // set the partition key
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
        SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
        pdu.addVar(spOid, new SnmpString(partition.getSubnetPrefix().getValue()));

        MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
        SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
        pdu.addVar(pKeyOid, new SnmpString(partition.getPKey().getValue()));

        MibNode guidNode = MibNode.get("smNetPartitionConfigMemberNodeGUID");
        SnmpOID guidOid = new SnmpOID(guidNode.getOid(), index);
        pdu.addVar(guidOid, new SnmpString(guid.getValue()));

        MibNode portNode = MibNode.get("smNetPartitionConfigMemberPortNum");
        SnmpOID portOid = new SnmpOID(portNode.getOid(), index);
        pdu.addVar(portOid, new SnmpInt(port));

        MibNode typeNode = MibNode.get("smNetPartitionConfigMemberType");
        SnmpOID typeOid = new SnmpOID(typeNode.getOid(), index);
        // Only a full member is sent as given. Any other value, including 0 or negative, is sent as
        // a limited member.
        if (type == Partition.FULL_MEMBER)
            pdu.addVar(typeOid, new SnmpInt(Partition.FULL_MEMBER));
        else
            pdu.addVar(typeOid, new SnmpInt(Partition.LIMITED_MEMBER));

        MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
        SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
        pdu.addVar(actionOid, new SnmpInt(ADD_MEMBER_ACTION));

        // The lock covers send and refresh together, so no other mutation or refresh can
        // interleave between the command and the re-read.
        try {
            synchronized (getLockObj()) {
                sendPdu(pdu);
                refresh();
            }
        }
        catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
    }

    /**
     * Sends command to subnet manager to remove the specified member
     */
    public void removeMember(Partition partition, AddressId guid, int port)
            throws MoException
    {
        // Builds the same identifying variables as addMember, minus the member type, with the
        // remove-member action code.
        int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
        final int REMOVE_MEMBER_ACTION = 5;

        // set the partition key
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
        SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
        pdu.addVar(spOid, new SnmpString(partition.getSubnetPrefix().getValue()));

        MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
        SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
        pdu.addVar(pKeyOid, new SnmpString(partition.getPKey().getValue()));

        MibNode guidNode = MibNode.get("smNetPartitionConfigMemberNodeGUID");
        SnmpOID guidOid = new SnmpOID(guidNode.getOid(), index);
        pdu.addVar(guidOid, new SnmpString(guid.getValue()));

        MibNode portNode = MibNode.get("smNetPartitionConfigMemberPortNum");
        SnmpOID portOid = new SnmpOID(portNode.getOid(), index);
        pdu.addVar(portOid, new SnmpInt(port));

        MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
        SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
        pdu.addVar(actionOid, new SnmpInt(REMOVE_MEMBER_ACTION));

        // On an SnmpException no refresh happens, so the cache keeps its previous state.
        try {
            synchronized (getLockObj()) {
                sendPdu(pdu);
                refresh();
            }
        }
        catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
    }

    /**
     * Sends command to subnet manager to edit the
     * specified member. Member is uniquely defined
     * by its GUID
     */
    public void editMember(Partition partition, AddressId guid, int port, int type)
            throws MoException
    {
        synchronized (getLockObj()) {
            // The lookup is by prefix and key, so the argument may be a different instance with
            // equal ids; the PDU below still takes its values from the argument.
            Partition p = findPartition(partition.getSubnetPrefix(), partition.getPKey(), partitions);
            if (p == null) {
                throw new MoException("Partition does not exist");
            }

            int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
            final int UPDATE_MEMBER_ACTION = 6;

            SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
            MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
            SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
            pdu.addVar(spOid, new SnmpString(partition.getSubnetPrefix().getValue()));

            MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
            SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
            pdu.addVar(pKeyOid, new SnmpString(partition.getPKey().getValue()));

            MibNode guidNode = MibNode.get("smNetPartitionConfigMemberNodeGUID");
            SnmpOID guidOid = new SnmpOID(guidNode.getOid(), index);
            pdu.addVar(guidOid, new SnmpString(guid.getValue()));

            MibNode portNode = MibNode.get("smNetPartitionConfigMemberPortNum");
            SnmpOID portOid = new SnmpOID(portNode.getOid(), index);
            pdu.addVar(portOid, new SnmpInt(port));

            MibNode typeNode = MibNode.get("smNetPartitionConfigMemberType");
            SnmpOID typeOid = new SnmpOID(typeNode.getOid(), index);
            // Same type rule as addMember: anything other than FULL_MEMBER is sent as
            // LIMITED_MEMBER.
            if (type == Partition.FULL_MEMBER)
                pdu.addVar(typeOid, new SnmpInt(Partition.FULL_MEMBER));
            else
                pdu.addVar(typeOid, new SnmpInt(Partition.LIMITED_MEMBER));

            MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
            SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
            pdu.addVar(actionOid, new SnmpInt(UPDATE_MEMBER_ACTION));

            try {
                sendPdu(pdu);
                // Marks the cached partition the same way refreshAll marks every partition before
                // refreshing, and only after a successful send.
                if (p instanceof PartitionImpl){
                	((PartitionImpl)p).setLastChange(-1);
                }
                refresh();
            }
            catch (SnmpException e) {
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * Sends command to subnet manager to add the specified member
     * to the other partition
     */
    public void addOtherPartitionMember(Partition partition, AddressId guid, int port, int type)
            throws MoException
    {
        // Builds exactly the same variables and action code 4 as addMember; the two differ only in
        // which partition the caller passes.
        int[] index = SubnetConstants.SNMP_GLOBAL_INDEX;
        final int ADD_MEMBER_ACTION = 4;

        // set the partition key
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array());
        MibNode spNode = MibNode.get("smNetPartitionConfigSubnetPrefix");
        SnmpOID spOid = new SnmpOID(spNode.getOid(), index);
        pdu.addVar(spOid, new SnmpString(partition.getSubnetPrefix().getValue()));

        MibNode pKeyNode = MibNode.get("smNetPartitionConfigKey");
        SnmpOID pKeyOid = new SnmpOID(pKeyNode.getOid(), index);
        pdu.addVar(pKeyOid, new SnmpString(partition.getPKey().getValue()));

        MibNode guidNode = MibNode.get("smNetPartitionConfigMemberNodeGUID");
        SnmpOID guidOid = new SnmpOID(guidNode.getOid(), index);
        pdu.addVar(guidOid, new SnmpString(guid.getValue()));

        MibNode portNode = MibNode.get("smNetPartitionConfigMemberPortNum");
        SnmpOID portOid = new SnmpOID(portNode.getOid(), index);
        pdu.addVar(portOid, new SnmpInt(port));

        MibNode typeNode = MibNode.get("smNetPartitionConfigMemberType");
        SnmpOID typeOid = new SnmpOID(typeNode.getOid(), index);
        if (type == Partition.FULL_MEMBER)
            pdu.addVar(typeOid, new SnmpInt(Partition.FULL_MEMBER));
        else
            pdu.addVar(typeOid, new SnmpInt(Partition.LIMITED_MEMBER));

        MibNode actionNode = MibNode.get("smNetPartitionConfigAction");
        SnmpOID actionOid = new SnmpOID(actionNode.getOid(), index);
        pdu.addVar(actionOid, new SnmpInt(ADD_MEMBER_ACTION));

        try {
            synchronized (getLockObj()) {
                sendPdu(pdu);
                refresh();
            }
        }
        catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
    }

    /**
     * Build collection of possible members. The possible members
     * are determined by the members of partitions 7FFF and FFFF.
     */
    public Collection getPossibleMembers()
    {
        // Scans the cache in order and returns the members of the first partition whose key
        // matches either value. A cache containing both keys yields only the first one found, and
        // no match yields a new empty list.
        Iterator iter = partitions.iterator();
        while (iter.hasNext()) {
            Partition p = (Partition) iter.next();
            // The match is on the key's string form, so it depends on AddressId rendering as these
            // lowercase, colon-separated bytes.
            if (p.getPKey().toString().equals("7f:ff") || p.getPKey().toString().equals("ff:ff")) {

                return p.getMembers();
            }
        }
        return new ArrayList();
    }

    /**
     * Get the SubnetManager associated with this Agent.
     */
    public FabricManager getSubnetManager()
    {
        return subnetMgr;
    }

    /**
     * A public function for use by event dispatcher.
     * Synchronized on the lock object.
     * Only changed partitions will be announced.
     */
    public void refresh()
            throws MoException
    {
        // Reading and rebuilding happen under one lock; if retrievePartitions throws, the cache is
        // left untouched. A null table counts as zero rows, so every cached partition is then
        // reported removed.
        synchronized (getLockObj()) {
            SnmpTable pTable = retrievePartitions();
            refreshPartitionsCache(pTable);
        }
    }

    /**
     * A public function for use by event dispatcher.
     * Similar to "refresh" method, also synchronized
     * on the lock object.
     * Ensures that all partitions are announced.
     */
    public void refreshAll() throws MoException{
    	// The monitor is reentrant, so the nested refresh call takes the same lock without
    	// blocking.
    	synchronized (getLockObj()) {
    		resetLastChanges();
            refresh();
        }
    }

    /**
     * Resets last change counter to -1 for all partitions
     */
    private void resetLastChanges(){
    	// The cast holds because cache entries are only ever built by updatePartitions as
    	// PartitionImpl.
    	Iterator iter = partitions.iterator();
    	while (iter.hasNext()) {
            PartitionImpl pt = (PartitionImpl) iter.next();
            pt.setLastChange(-1);
    	}

    }

    /**
     * Swaps in an empty cache, then reports the snapshot of the old entries as removed (type 2).
     * An already empty cache fires nothing.
     */
    public void clear()
    {
        synchronized (getLockObj()) {
            if (!partitions.isEmpty()) {
                Partition[] cleared = new Partition[partitions.size()];
                partitions.toArray(cleared);
                partitions = new ArrayList();
                firePartitionsChanged(cleared, (short) 2);
            }
        }
    }

    /**
     * Empties one partition's members and reports only that partition as changed (type 3).
     */
    private void clearMembers(PartitionImpl p)
    {
        p.clearMembers();
        Partition[] pArr = {p};
        firePartitionsChanged(pArr, (short) 3);
    }

    private void refreshPartitionsCache(SnmpTable pTable)
            throws MoException
    {
        Collection changedPartitions = new ArrayList();
        // Collects changed partitions into the given list while building the new cache. Added and
        // removed are then worked out against the old cache, so the old cache must still be in
        // place until the swap below.
        Collection latestPartitions = updatePartitions(changedPartitions, pTable);
        Collection newPartitions = SubnetUtil.getAdded(partitions, latestPartitions);
        Collection removedPartitions = SubnetUtil.getRemoved(partitions, latestPartitions);
        // The swap happens before any event fires, so a listener that calls getPartitions during
        // notification sees the new cache.
        partitions = latestPartitions;

        // fire partitions events: 1 = added, 2 = removed, 3 = changed
        int numAdded = newPartitions.size();
        // Events go out in a fixed order, added then removed then changed, each only when
        // non-empty. Example: old cache {A, B}, table rows give B with new values and C, producing
        // added [C], removed [A], changed [B].
        if (numAdded > 0) {
            Partition[] added = new Partition[numAdded];
            newPartitions.toArray(added);
            firePartitionsChanged(added, (short) 1);
        }
        int numRemoved = removedPartitions.size();
        if (numRemoved > 0) {
            Partition[] removed = new Partition[numRemoved];
            removedPartitions.toArray(removed);
            firePartitionsChanged(removed, (short) 2);
        }
        int numChanged = changedPartitions.size();
        if (numChanged > 0) {
            Partition[] changed = new Partition[numChanged];
            changedPartitions.toArray(changed);
            firePartitionsChanged(changed, (short) 3);
        }
    }

    /**
     * Updates partitions and builds up a list of partitions that
     * have changed values
     */
    private Collection updatePartitions(Collection changedPartitions, SnmpTable pTable)
    {
        // Rows are grouped by subnet prefix and key, so several rows for one partition become a
        // single cache entry.
        List latestPartitions = new ArrayList();

        int numRows = 0;
        // A null table from retrievePartitions gives zero rows and so an empty result.
        if (pTable != null) numRows = pTable.getNumRows();
        for (int i = 0; i < numRows; i++) {
            byte[] subnetPrefix = ((SnmpString) pTable.get("smNetPartitionSubnetPrefix", i)).getValue();
            byte[] pKey = ((SnmpString) pTable.get("smNetPartitionKey", i)).getValue();
            // One partition may span several rows with different vector indexes. For example, rows
            // with vectorIndex 0 and 1 for the same prefix and key give one partition, with the
            // second row merged into the first.
            int vectorIndex = ((SnmpInt) pTable.get("smNetPartitionVectorIndex", i)).getValue();
            byte[] vector = ((SnmpString) pTable.get("smNetPartitionVector", i)).getValue();
            int vectorSize = ((SnmpInt) pTable.get("smNetPartitionVectorSize", i)).getValue();
            int vectorElementSize = ((SnmpInt) pTable.get("smNetPartitionVectorElementSize", i)).getValue();
            long lastChange = ((SnmpTimeticks) pTable.get("smNetPartitionLastChange", i)).getValue();

            AddressId subnetId = new AddressId(subnetPrefix);
            AddressId pKeyId = new AddressId(pKey);

            PartitionImpl newPartition = new PartitionImpl(subnetId, pKeyId, vectorIndex, vector,
                                                                       vectorSize, vectorElementSize, lastChange);

            // check if partition is already in latest partitions
            PartitionImpl partition = findPartition(subnetId, pKeyId, latestPartitions);
            if (partition != null) {
                // A merged row does not add the partition to the changed list; only the first row
                // of each partition is compared with the old cache.
                partition.addMembersToPartition(newPartition);  // add members to existing partition
            }
            else {
                // add partition to existing partitions cache
                partition = findPartition(subnetId, pKeyId, partitions);
                if (partition == null) {     // this is a new partition
                    partition = newPartition;
                }
                else {
                	 // update changed or old partitions
                    boolean changed = partition.updateValues(newPartition);
                    if (changed) {
                        changedPartitions.add(partition);
                    }
                }
                latestPartitions.add(partition);   // add partition to latest partitions cache
            }
        }
        return latestPartitions;
    }


    /**
     * Walks the agent with a bulk request from the first partition-table column up to the config
     * subnet-prefix node as the end bound. The results are grouped into tables by
     * SnmpUtil.mapVars.
     */
    private SnmpTable retrievePartitions()
            throws MoException
    {
        final int numPartitions = 5;  // FIXME should read this in from config file or pass in

        MibNode startNode = MibNode.get("smNetPartitionSubnetPrefix");
        MibNode endNode = MibNode.get("smNetPartitionConfigSubnetPrefix");

        try {
            List varList = SnmpUtil.getBulkVars(startNode, endNode, 7, numPartitions, session);

            // A null map yields a null table, which callers treat as an empty partition list.
            HashMap iMap = SnmpUtil.mapVars(varList);
            if (iMap == null) {
                return null;
            }

            // The table is keyed by the name of its first column, the same node the walk starts
            // from.
            SnmpTable pTable = (SnmpTable) iMap.get("smNetPartitionSubnetPrefix");
            return pTable;
        }
        catch (SnmpException e) {
            e.printStackTrace();
            // The stack trace is printed and the error rethrown as a MoException, so refresh
            // leaves the cache as it was.
            throw new MoException("Error retrieving partitions: " + e.getMessage());
        }
    }

    /**
     * Search for Partition in list. If the Partition is found,
     * return it -- otherwise return null
     */
    protected PartitionImpl findPartition(AddressId subnetId, AddressId pKey, Collection c)
    {
        // Linear scan that returns the first entry whose prefix and key are both equal. Every
        // element must be a PartitionImpl or the cast fails.
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            PartitionImpl partition = (PartitionImpl) iterator.next();
            if ((partition.getSubnetPrefix().equals(subnetId)) && (partition.getPKey().equals(pKey))) {
                return partition;
            }
        }
        return null;
    }

    public void addPartitionEventListener(PartitionEventListener listener)
    {
        listeners.add(listener);
    }

    public void removePartitionEventListener(PartitionEventListener listener)
    {
        // Vector.remove drops only the first occurrence, so a listener added twice must be removed
        // twice.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies all listeners that partitions have changed
     */
    protected void firePartitionsChanged(Partition[] partitions, short changeType)
    {
        // Iterating over a clone lets listeners add or remove listeners during a callback without
        // breaking this loop.
        Iterator listnrIter = ((Vector) listeners.clone()).iterator();
        while (listnrIter.hasNext()) {
            PartitionEventListener listener = (PartitionEventListener) listnrIter.next();
            // Any change type other than 1, 2 or 3 matches no case and is ignored silently.
            switch (changeType) {
                case 1:
                    listener.partitionsAdded(partitions);
                    break;
                case 2:
                    listener.partitionsRemoved(partitions);
                    break;
                case 3:
                    listener.partitionsChanged(partitions);
                    break;
            }
        }
    }

    /**
     * Every set request in this class passes through here; the reply is returned, but no caller in
     * this class reads it. Being protected, it can be overridden in a subclass.
     */
    protected SnmpPDU sendPdu(SnmpPDU pdu)
            throws SnmpException
    {
        return session.send(pdu);
    }
}
