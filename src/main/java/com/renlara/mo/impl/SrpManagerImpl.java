/*
 * Keeps an in-memory model of a device's SRP configuration, read over an SNMP session: global
 * defaults, initiators with their WWPN bindings, targets, logical units, ITLs, ITs and FC gateway
 * cards. Changes are written back as SNMP PDUs. A refresh first polls each table's size and
 * last-update timeticks into PollData, then re-reads tables in a fixed order: initiators and
 * targets first, then logical units, then ITLs and ITs, which link to objects already loaded. Each
 * table refresh matches rows to existing objects by key, updates and keeps the old instance, swaps
 * in the new list, and fires added, removed and changed events to registered SrpChangeListeners.
 * Table refreshes and PDU sends synchronize on this object, so events fired during a refresh run
 * with that lock held.
 */
package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.LogicalLunId;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpChangeListener;
import com.renlara.mo.SrpEvent;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpInitiatorTarget;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpManager;
import com.renlara.mo.SrpTarget;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpNull;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class SrpManagerImpl implements SrpManager {

    // static MibNode objects
    //
    static final MibNode SRP_ENABLE =
        MibNode.get("tsSrpGlobalEnable");
    /**
     * Global default scalars. addVarBinds writes them by appending GLOBAL_INDEX to these nodes'
     * OIDs. updateGlobals reads the same objects back by MIB name from a bulk walk, not through
     * these constants.
     */
    static final MibNode DEFAULT_IT_PORT_MASK =
        MibNode.get("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy");
    static final MibNode DEFAULT_GATEWAY_PORT_MASK =
        MibNode.get("tsSrpGlobalDefaultGatewayPortMaskPolicy");
    static final MibNode DEFAULT_LUN_POLICY =
        MibNode.get("tsSrpGlobalDefaultLunPolicy");
    static final MibNode DEFAULT_ITL_HI_MARK =
        MibNode.get("tsSrpGlobalDefaultItlHiMark");
    static final MibNode DEFAULT_ITL_MAX_RETRY =
        MibNode.get("tsSrpGlobalDefaultItlMaxRetry");
    static final MibNode DEFAULT_ITL_MIN_TIMEOUT =
        MibNode.get("tsSrpGlobalDefaultItlMinIoTimeout");
    static final MibNode DEFAULT_ITL_DYN_PATH_AFFINITY =
        MibNode.get("tsSrpGlobalDefaultItlDynamicPathAffinity");
    static final MibNode DEFAULT_ITL_GATEWAY_LOAD_BALANCING =
        MibNode.get("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing");
    static final MibNode DEFAULT_ITL_STORAGE_LOAD_BALANCING =
        MibNode.get("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing");
    static final MibNode DEFAULT_ITL_GATEWAY_FAILOVER =
        MibNode.get("tsSrpGlobalDefaultItlDynamicGatewayPortFailover");
    static final MibNode DEFAULT_ITL_STORAGE_FAILOVER =
        MibNode.get("tsSrpGlobalDefaultItlDynamicStoragePortFailover");

    /**
     * The Seq variants are a second, independent set of ITL defaults. Each has its own cached
     * field, getter and property name in getProperty and addVarBinds.
     */
    static final MibNode DEFAULT_SEQ_ITL_HI_MARK =
        MibNode.get("tsSrpGlobalDefaultSeqItlHiMark");
    static final MibNode DEFAULT_SEQ_ITL_MAX_RETRY =
        MibNode.get("tsSrpGlobalDefaultSeqItlMaxRetry");
    static final MibNode DEFAULT_SEQ_ITL_MIN_TIMEOUT =
        MibNode.get("tsSrpGlobalDefaultSeqItlMinIoTimeout");
    static final MibNode DEFAULT_SEQ_ITL_DYN_PATH_AFFINITY =
        MibNode.get("tsSrpGlobalDefaultSeqItlDynamicPathAffinity");
    static final MibNode DEFAULT_SEQ_ITL_GATEWAY_LOAD_BALANCING =
        MibNode.get(
            "tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing");
    static final MibNode DEFAULT_SEQ_ITL_STORAGE_LOAD_BALANCING =
        MibNode.get(
            "tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing");
    static final MibNode DEFAULT_SEQ_ITL_GATEWAY_FAILOVER =
        MibNode.get("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover");
    static final MibNode DEFAULT_SEQ_ITL_STORAGE_FAILOVER =
        MibNode.get("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover");

    /**
     * Initiator table columns. addInitiator and removeInitiator write through the row status,
     * description and WWNN nodes. The size and last-update nodes feed poll. updateInitiators reads
     * the rows by column-name strings instead of through these constants.
     */
    static final MibNode INITIATOR_GUID =
        MibNode.get("tsSrpInitiatorGuid");
    static final MibNode INITIATOR_EXT =
        MibNode.get("tsSrpInitiatorExtension");
    static final MibNode INITIATOR_DESCRIPTION =
        MibNode.get("tsSrpInitiatorDescription");
    static final MibNode INITIATOR_WWNN_NODE =
        MibNode.get("tsSrpInitiatorWwnn");
    static final MibNode INITIATOR_CREDIT =
        MibNode.get("tsSrpInitiatorCredit");
    static final MibNode INITIATOR_STATUS =
        MibNode.get("tsSrpInitiatorStatus");
    static final MibNode INITIATOR_ACTION =
        MibNode.get("tsSrpInitiatorAction");
    static final MibNode INITIATOR_RESULT =
        MibNode.get("tsSrpInitiatorResult");
    static final MibNode INITIATOR_ROW_STATUS =
        MibNode.get("tsSrpInitiatorRowStatus");
    static final MibNode INITIATOR_TABLE_SIZE =
        MibNode.get("tsSrpInitiatorTableSize");
    static final MibNode INITIATOR_LAST_UPDATE =
        MibNode.get("tsSrpInitiatorLastUpdate");
    static final MibNode INITIATOR_STATE =
                           MibNode.get("tsSrpInitiatorState");
    static final MibNode INITIATOR_BOOT_TARGET =
                           MibNode.get("tsSrpInitiatorBootupTargetWwpn");
    static final MibNode INITIATOR_BOOT_LUN =
        MibNode.get("tsSrpInitiatorBootupFcLunId");

    /**
     * Target table columns. addTarget and removeTarget index them with the WWPN bytes from
     * createSnmpIndex. poll reads the size and last-update nodes.
     */
    static final MibNode TARGET_WWPN =
        MibNode.get("tsSrpTargetWwpn");
    static final MibNode TARGET_DESCRIPTION =
        MibNode.get("tsSrpTargetDescription");
    static final MibNode TARGET_IOC_GUID =
        MibNode.get("tsSrpTargetIocGuid");
    static final MibNode TARGET_SERVICENAME =
        MibNode.get("tsSrpTargetServiceName");
    static final MibNode TARGET_PROTOCOL_IDS =
        MibNode.get("tsSrpTargetProtocolIds");
    static final MibNode TARGET_STATUS =
        MibNode.get("tsSrpTargetStatus");
    static final MibNode TARGET_ROW_STATUS =
        MibNode.get("tsSrpTargetRowStatus");
    static final MibNode TARGET_TABLE_SIZE =
        MibNode.get("tsSrpTargetTableSize");
    static final MibNode TARGET_LAST_UPDATE =
        MibNode.get("tsSrpTargetLastUpdate");
    static final MibNode TARGET_PHYSICAL_ACCESS =
        MibNode.get("tsSrpTargetPhysicalAccess");

    static final MibNode POLICY_GUID =
        MibNode.get("tsSrpPolicyInitiatorGuid");
    static final MibNode POLICY_EXT =
        MibNode.get("tsSrpPolicyInitiatorExtension");
    static final MibNode POLICY_NUMTARGETS =
        MibNode.get("tsSrpPolicyInitiatorNumTargets");
    static final MibNode POLICY_TARGETLIST =
        MibNode.get("tsSrpPolicyInitiatorTargetWwpnList");
    static final MibNode POLICY_POLICYLIST =
        MibNode.get("tsSrpPolicyInitiatorTargetPolicyList");

    /**
     * ITL table columns. Through these constants, only ITL_LUN_POLICY is written, by
     * createItlAccessModifyVarBind. ITL_TABLE_SIZE and ITL_LAST_UPDATE are read by poll.
     * updateItls reads the rows by name.
     */
    static final MibNode ITL_GUID =
        MibNode.get("tsSrpItlGuid");
    static final MibNode ITL_EXTENSION =
        MibNode.get("tsSrpItlExtension");
    static final MibNode ITL_TARGET_WWPN =
        MibNode.get("tsSrpItlTargetWwpn");
    static final MibNode ITL_FC_LUN_ID =
        MibNode.get("tsSrpItlFcLunId");
    static final MibNode ITL_DEVICE_CATEGORY =
        MibNode.get("tsSrpItlDeviceCategory");

    static final MibNode ITL_DESCRIPTION =
        MibNode.get("tsSrpItlDescription");
    static final MibNode ITL_SRP_LUN_ID =
        MibNode.get("tsSrpItlSrpLunId");
    static final MibNode ITL_LOGICAL_ID =
        MibNode.get("tsSrpItlLogicalId");
    static final MibNode ITL_USE_MASK =
        MibNode.get("tsSrpItlUseMask");
    static final MibNode ITL_GATEWAY_PORT_MASK_POLICY =
        MibNode.get("tsSrpItlGatewayPortMaskPolicy");
    static final MibNode ITL_LUN_POLICY =
        MibNode.get("tsSrpItlLunPolicy");
    static final MibNode ITL_HI_MARK =
        MibNode.get("tsSrpItlHiMark");
    static final MibNode ITL_MAX_RETRY =
        MibNode.get("tsSrpItlMaxRetry");
    static final MibNode ITL_MIN_IO_TIMEOUT =
        MibNode.get("tsSrpItlMinIoTimeout");
    static final MibNode ITL_DYNAMIC_PATH_AFFINITY =
        MibNode.get("tsSrpItlDynamicPathAffinity");
    static final MibNode ITL_DYNAMIC_GATEWAY_PORT_LOAD_BALANCING =
        MibNode.get("tsSrpItlDynamicGatewayPortLoadBalancing");
    static final MibNode ITL_DYNAMIC_STORAGE_PORT_LOAD_BALANCING =
        MibNode.get("tsSrpItlDynamicStoragePortLoadBalancing");
    static final MibNode ITL_DYNAMIC_GATEWAY_PORT_FAILOVER =
        MibNode.get("tsSrpItlDynamicGatewayPortFailover");
    static final MibNode ITL_DYNAMIC_STORAGE_PORT_FAILOVER =
        MibNode.get("tsSrpItlDynamicStoragePortFailover");
    static final MibNode ITL_STATUS =
        MibNode.get("tsSrpItlStatus");

    static final MibNode ITL_ROW_STATUS =
        MibNode.get("tsSrpItlRowStatus");
    static final MibNode ITL_TABLE_SIZE =
        MibNode.get("tsSrpItlTableSize");
    static final MibNode ITL_LAST_UPDATE =
        MibNode.get("tsSrpItlLastUpdate");
    static final MibNode ITL_STATE =
        MibNode.get("tsSrpItlState");

    /**
     * Columns of the initiator WWPN binding table. poll uses the size and last-update nodes, and
     * updateWwpnBindings reads the rows by name.
     */
    static final MibNode WWPN_POLICY_GUID = MibNode.get("tsSrpInitiatorWwpnGuid");
    static final MibNode WWPN_POLICY_EXTENSION = MibNode.get("tsSrpInitiatorWwpnExtension");
    static final MibNode WWPN_POLICY_IFINDEX = MibNode.get("tsSrpInitiatorWwpnIfIndex");
    static final MibNode WWPN_POLICY_WWPN = MibNode.get("tsSrpInitiatorWwpnWwpn");
    static final MibNode WWPN_POLICY_ROW_STATUS = MibNode.get("tsSrpInitiatorWwpnRowStatus");
    static final MibNode WWPN_POLICY_TABLE_SIZE = MibNode.get("tsSrpInitiatorWwpnTableSize");
    static final MibNode WWPN_POLICY_LAST_UPDATE = MibNode.get("tsSrpInitiatorWwpnLastUpdate");

    /**
     * WWN allocator objects, all used at index {0}. A request writes the host GUID, the extension,
     * an ifIndex for WWPN requests, and an action code. The echoed GUID, extension, result and
     * recommended WWNN or WWPN are then read back from the same row.
     */
    static final MibNode WWN_ALLOCATOR_GUID =
        MibNode.get("tsSrpAllocatorGuid");
    static final MibNode WWN_ALLOCATOR_EXTENSION =
        MibNode.get("tsSrpAllocatorExtension");
    static final MibNode WWN_ALLOCATOR_IFINDEX =
        MibNode.get("tsSrpAllocatorIfIndex");
    static final MibNode WWN_ALLOCATOR_ACTION =
        MibNode.get("tsSrpAllocatorAction");
    static final MibNode WWN_ALLOCATOR_RESULT =
        MibNode.get("tsSrpAllocatorResult");
    static final MibNode WWN_ALLOCATOR_RECOMMENDED_WWNN =
        MibNode.get("tsSrpAllocatorRecommendedWwnn");
    static final MibNode WWN_ALLOCATOR_RECOMMENDED_WWPN =
        MibNode.get("tsSrpAllocatorRecommendedWwpn");

    /**
     * Action scalars for disconnectConnection. It writes the action and slot through these nodes,
     * then polls the result by its MIB name.
     */
    static final MibNode SRP_ACTION_ACTION =
        MibNode.get("tsSrpActionAction");
    static final MibNode SRP_ACTION_RESULT =
        MibNode.get("tsSrpActionResult");
    static final MibNode SRP_ACTION_SLOT_ID =
        MibNode.get("tsSrpActionSlotId");

    /**
     * Device port columns walked by retrieveAllFcPorts to pick out FC ports by type.
     */
    static final MibNode DEV_PORT_IF_INDEX =
        MibNode.get("tsDevPortIfIndex");
    static final MibNode DEV_PORT_TYPE =
        MibNode.get("tsDevPortType");

    /**
     * Change kinds passed to the fire methods. Each selects the matching added, removed or changed
     * callback; a value outside these three matches no case and notifies no one.
     */
    private static final short CHANGE_ADDED = 1;
    private static final short CHANGE_REMOVED = 2;
    private static final short CHANGE_CHANGED = 3;

    /**
     * Index suffix for scalar objects: every global OID written by addVarBinds gets a trailing 0.
     */
    private static final int[] GLOBAL_INDEX =
        new int[] { 0 };

    /**
     * Session used for every read and write here. Writes go through sendPdu, which holds the
     * manager lock while sending.
     */
    private SnmpSession session;

    /**
     * Current model lists. A refresh replaces a whole collection rather than adding to it, and the
     * getters hand out copies or arrays built from them.
     */
    private Collection gateways;
    private Collection initiators;
    private Collection targets;
    private Collection logicalUnits;
    private Collection itls;
    private Collection its;
    /**
     * Maps each LogicalLunId to its SrpLunImpl. updateItls looks each ITL's LUN up here, so
     * logical units must be refreshed before ITLs.
     */
    private Map lunMap;
    /**
     * InterfacePortId of each FC port found by the last successful port walk; isFcPortPresent and
     * getAllFcPorts read it.
     */
    private Collection allFcPortIds;

    /**
     * Cached global values, assigned in updateGlobals from the last walk of the global scalars.
     * Policy fields hold decoded POLICY_ constants, and boolean fields hold decoded TruthValues.
     */
    private boolean srpEnabled;
    private int defaultTgtPortMaskPolicy;
    private int defaultGatewayPortMaskPolicy;
    private int defaultLunPolicy;
    private int defaultPortSpeed;

    private int defaultItlHiMark;
    private int defaultItlMaxRetry;
    private int defaultItlMinIoTimeout;
    private boolean defaultItlDynPathAffinity;
    private boolean defaultItlDynGatewayPortLoadBalancing;
    private boolean defaultItlDynStoragePortLoadBalancing;
    private boolean defaultItlDynGatewayPortFailover;
    private boolean defaultItlDynStoragePortFailover;

    private int defaultSeqItlHiMark;
    private int defaultSeqItlMaxRetry;
    private int defaultSeqItlMinIoTimeout;
    private boolean defaultSeqItlDynPathAffinity;
    private boolean defaultSeqItlDynGatewayPortLoadBalancing;
    private boolean defaultSeqItlDynStoragePortLoadBalancing;
    private boolean defaultSeqItlDynGatewayPortFailover;
    private boolean defaultSeqItlDynStoragePortFailover;

    /**
     * Registered SrpChangeListeners. The fire methods walk its pair array from the end, so the
     * listener added last is notified first.
     */
    private EventListenerList listenerList;

    /**
     * Last-update timeticks from the poll that each table's last refresh was based on.
     * refreshAsNecessary re-reads a table only when a newly polled value differs from the one
     * stored here.
     */
    private long lastInitiatorRefresh;
    private long lastTargetRefresh;
    private long lastItlRefresh;
    private long lastWwpnBindingRefresh;
    private long lastItRefresh;
    private long lastLuRefresh;

    /**
     * Result of the most recent successful poll. Refresh methods copy its timestamps into the
     * fields above, and the retrieve methods take their expected row counts from it. While it is
     * still null, five rows are assumed.
     */
    private PollData lastPollData;

    /**
     * Creates empty lists, then loads everything with refresh. A failure there is only printed, so
     * construction still succeeds, with whatever the failed refresh left in place, until a later
     * refresh works.
     */
    public SrpManagerImpl(SnmpSession session) {
        this.session = session;
        this.gateways = new ArrayList();
        this.initiators = new ArrayList();
        this.targets = new ArrayList();
        this.logicalUnits = new ArrayList();
        this.itls = new ArrayList();
        this.its = new ArrayList();
        this.allFcPortIds = new ArrayList();
        this.lunMap = new HashMap();
        this.listenerList = new EventListenerList();
        try {
            refresh();
        } catch (MoException e) {
            e.printStackTrace();
        }
    }

    /**
     * All synchronized blocks here lock the manager itself. Outside code that holds this same
     * object keeps refreshes, adds, removes and PDU sends out until it lets go.
     */
    public Object getLockObj() {
        return this;
    }

    /**
     * Full reload regardless of timestamps. The order matters: ITLs and ITs link to initiators,
     * targets and LUNs loaded just before them. Any exception from the poll aborts before a table
     * is touched and is rethrown as MoException with the same message.
     */
    public void refresh() throws MoException {
        synchronized (getLockObj()) {
            try {
                lastPollData = poll();
            } catch (Exception e) {
                throw new MoException(e.getMessage());
            }
            refreshGlobals();
            refreshInitiators();
            refreshTargets();
            refreshLogicalUnits();
            refreshItls();
            refreshIts();
            refreshAllFcPorts();
        }
    }

    /**
     * Cheap refresh: one poll, then only tables whose last-update timeticks moved are re-read.
     * Globals and FC ports are never re-read here, only by refresh.
     */
    public void refreshAsNecessary() throws MoException {
        synchronized (getLockObj()) {
            try {
                lastPollData = poll();
            } catch (Exception e) {
                throw new MoException(e.getMessage());
            }
            // Bindings are stored inside initiator objects, so a change in either the initiator
            // table or the binding table re-reads both.
            if ((lastPollData.lastInitiatorChange != lastInitiatorRefresh) ||
                (lastPollData.lastWwpnBindingChange != lastWwpnBindingRefresh)) {
                refreshInitiators();
            }
            if (lastPollData.lastTargetChange != lastTargetRefresh) {
                refreshTargets();
            }
            // Logical units before ITLs, which look their LUN up in lunMap.
            if (lastPollData.lastLuChange != lastLuRefresh) {
                refreshLogicalUnits();
            }
            // ITLs and ITs come after initiators and targets, so updateItls and updateIts find the
            // objects refreshed just above.
            if (lastPollData.lastItlChange != lastItlRefresh) {
                refreshItls();
            }
            if (lastPollData.lastItChange != lastItRefresh) {
                refreshIts();
            }
        }
    }

    /**
     * Reads the initiator table and the binding table one after the other, then merges them.
     * Holding the lock keeps other refreshes from interleaving between the two reads and the swap.
     */
    void refreshInitiators() throws MoException {
        synchronized (getLockObj()) {
            SnmpTable iTable = retrieveInitiators();
            SnmpTable wwpnTable = retrieveWwpnBindings();
            refreshInitiators(iTable, wwpnTable);
        }
    }

    /**
     * Computes added and removed against the previous list before replacing it. Events then fire
     * in the order added, removed, changed, each only when non-empty. Example: old [A,B], new rows
     * for B and C with B's description different gives added [C], removed [A] and changed [B].
     */
    private void refreshInitiators(SnmpTable iTable, SnmpTable wwpnTable)
        throws MoException {

        Collection changedInitiators = new ArrayList();
        Collection latestInitiators =
            updateInitiators(changedInitiators, iTable, wwpnTable);

        Collection newInitiators =
            getAdded(initiators, latestInitiators);
        Collection removedInitiators =
            getRemoved(initiators, latestInitiators);

        // The list is swapped before any event fires, so a listener calling getInitiators already
        // sees the refreshed list.
        this.initiators = latestInitiators;

        int numAdded = newInitiators.size();
        if (numAdded > 0) {
            SrpInitiator[] added = new SrpInitiator[numAdded];
            newInitiators.toArray(added);
            fireInitiatorsChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedInitiators.size();
        if (numRemoved > 0) {
            SrpInitiator[] removed = new SrpInitiator[numRemoved];
            removedInitiators.toArray(removed);
            fireInitiatorsChanged(removed, CHANGE_REMOVED);
        }

        int numChanged = changedInitiators.size();
        if (numChanged > 0) {
            SrpInitiator[] changed = new SrpInitiator[numChanged];
            changedInitiators.toArray(changed);
            fireInitiatorsChanged(changed, CHANGE_CHANGED);
        }

        // Stamped with the timeticks of the poll that preceded this read. A device change made
        // after that poll shows up as a differing value on the next refreshAsNecessary.
        lastInitiatorRefresh = lastPollData.lastInitiatorChange;
    }

    /**
     * Builds the new initiator list row by row. A fresh SrpInitiatorImpl is made for each row.
     * When the old list already holds the same GUID and extension, the old object is updated from
     * the fresh one and kept instead, so ITLs, ITs and listeners holding it still see a live
     * object. A null table gives zero rows, which the caller then reports as every initiator
     * removed.
     */
    private Collection updateInitiators(Collection changedInitiators,
                                        SnmpTable iTable,
                                        SnmpTable wTable) throws MoException {
        List latestInitiators = new ArrayList();
        try {
            int numRows = 0;
            if (iTable != null) {
                numRows = iTable.getNumRows();
            }
            for (int i = 0; i < numRows; i++) {
                byte[] guidValues =
                    ((SnmpString)iTable.get("tsSrpInitiatorGuid", i)).getValue();
                byte[] extValues =
                    ((SnmpString)iTable.get("tsSrpInitiatorExtension", i)).getValue();
                String description =
                    ((SnmpString)iTable.get("tsSrpInitiatorDescription", i)).toString();
                byte[] wwnnValues =
                    ((SnmpString)iTable.get("tsSrpInitiatorWwnn", i)).getValue();
                int credit =
                    ((SnmpInt)iTable.get("tsSrpInitiatorCredit", i)).getValue();
                byte[] statusVals =
                    ((SnmpString)iTable.get("tsSrpInitiatorState", i)).getValue();
                // The boot target and boot LUN columns may be missing from a row. A null here
                // leaves the initiator's boot target or boot LUN null, while every other column is
                // dereferenced directly.
                SnmpString bootTgtVar =
                    (SnmpString)iTable.get("tsSrpInitiatorBootupTargetWwpn", i);
                SnmpString bootLunVar =
                    (SnmpString)iTable.get("tsSrpInitiatorBootupFcLunId", i);

                AddressId guid = new AddressId(guidValues);
                AddressId ext = new AddressId(extValues);
                AddressId wwnn = new AddressId(wwnnValues);

                AddressId bootTarget = null;
                AddressId bootLun = null;
                if (bootTgtVar != null) {
                    bootTarget = new AddressId(bootTgtVar.getValue());
                }
                if (bootLunVar != null) {
                    bootLun = new AddressId(bootLunVar.getValue());
                }
                SrpInitiatorImpl newInitiator =
                    new SrpInitiatorImpl(this, guid, ext,
                                         wwnn, description,
                                         statusVals,
                                         bootTarget, bootLun);
                // Searches this.initiators, the list from before this refresh, not the one being
                // built.
                SrpInitiatorImpl initiator =
                    findInitiator(guid, ext, initiators);
                if (initiator == null) {
                    initiator = newInitiator;
                } else {
                    boolean changed = initiator.updateValues(newInitiator);
                    if (changed) {
                        changedInitiators.add(initiator);
                    }
                }
                latestInitiators.add(initiator);
            }
            // Let's update the bindings happening in the initiators
            // object... getting them from the Wwpn snmp table
            updateWwpnBindings(latestInitiators, changedInitiators,
                               wTable);
            // The binding timestamp is consumed here as well. A later refreshAsNecessary will not
            // re-read initiators for a binding change already merged.
            lastWwpnBindingRefresh = lastPollData.lastWwpnBindingChange;

        } catch (SnmpException e) {
            // On this path the caller never swaps its list, so this.initiators stays as it was.
            // Old objects already updated from earlier rows keep their new values.
            e.printStackTrace();
            throw new MoException(
                "Error retrieving initiators: " + e.getMessage());
        }
        return latestInitiators;
    }

    /**
     * Rebuilds every initiator's bindings in three steps: pending sets are cleared, filled from
     * the binding rows, then activated. Activation reports which initiators ended up different. A
     * row whose GUID and extension match no initiator in the new list is dropped.
     */
    private void updateWwpnBindings(Collection latestInitiators,
                                    Collection changedInitiators,
                                    SnmpTable wTable) throws SnmpException {
        List latestIfBindings = new ArrayList();
        clearAllPendingWwpnBindings(latestInitiators);
        int numRows = 0;
        if (wTable != null) {
            numRows = wTable.getNumRows();
        }
        for (int i = 0; i < numRows; i++) {
            byte[] guidValues =
                ((SnmpString)wTable.get("tsSrpInitiatorWwpnGuid", i)).getValue();
            byte[] extValues =
                ((SnmpString)wTable.get("tsSrpInitiatorWwpnExtension", i)).getValue();
            int ifIndexVal =
                ((SnmpInt)wTable.get("tsSrpInitiatorWwpnIfIndex", i)).getValue();
            byte[] wwpnValues =
                ((SnmpString)wTable.get("tsSrpInitiatorWwpnWwpn", i)).getValue();
            byte[] fcIdValues =
                ((SnmpString)wTable.get("tsSrpInitiatorWwpnFcAddress", i)).getValue();

            InterfacePortId portId = new InterfacePortId(ifIndexVal);
            AddressId guid = new AddressId(guidValues);
            AddressId ext = new AddressId(extValues);
            AddressId wwpn = new AddressId(wwpnValues);
            AddressId fcAddr = new AddressId(fcIdValues);

            SrpInitiatorImpl initiator =
                findInitiator(guid, ext, latestInitiators);
            // Bindings are attached by the GUID and extension pair, the same key the initiator
            // rows use.
            if (initiator != null) {
                PortWwpnBinding binding =
                    new PortWwpnBinding(portId, wwpn, fcAddr);
                initiator.addPendingWwpnBinding(binding);
            }
        }
        // activateAllPendingWwpnBindings adds an initiator to changedInitiators only if it is not
        // already there, so one whose fields and bindings both changed is reported once.
        activateAllPendingWwpnBindings(latestInitiators, changedInitiators);
    }



    void refreshTargets() throws MoException {
        synchronized (getLockObj()) {
            SnmpTable tgtTable = retrieveTargets();
            refreshTargets(tgtTable);
        }
    }

    /**
     * Same diff-and-fire sequence as refreshInitiators, keyed by WWPN alone, with no binding table
     * involved. The new list is swapped in before any event fires.
     */
    private void refreshTargets(SnmpTable tTable) throws MoException {

        Collection changedTargets = new ArrayList();
        Collection latestTargets = updateTargets(changedTargets, tTable);

        Collection newTargets =
            getAdded(targets, latestTargets);
        Collection removedTargets =
            getRemoved(targets, latestTargets);

        this.targets = latestTargets;

        int numAdded = newTargets.size();
        if (numAdded > 0) {
            SrpTarget[] added = new SrpTarget[numAdded];
            newTargets.toArray(added);
            fireTargetsChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedTargets.size();
        if (numRemoved > 0) {
            SrpTarget[] removed = new SrpTarget[numRemoved];
            removedTargets.toArray(removed);
            fireTargetsChanged(removed, CHANGE_REMOVED);
        }

        int numChanged = changedTargets.size();
        if (numChanged > 0) {
            SrpTarget[] changed = new SrpTarget[numChanged];
            changedTargets.toArray(changed);
            fireTargetsChanged(changed, CHANGE_CHANGED);
        }

        lastTargetRefresh = lastPollData.lastTargetChange;
    }

    /**
     * Targets are matched by WWPN against the previous list. A matched target keeps its identity
     * and is updated from the freshly built one; it is reported changed only when update returns
     * true. A null table gives an empty list, so every cached target is reported removed.
     */
    private Collection updateTargets(Collection changedTargets,
                                     SnmpTable tTable) {
        List latestTargets = new ArrayList();

        int numRows = 0;
        if (tTable != null) {
            numRows = tTable.getNumRows();
        }
        for (int i = 0; i < numRows; i++) {
            byte[] wwpnValues =
                ((SnmpString)tTable.get("tsSrpTargetWwpn", i)).getValue();
            String description =
                ((SnmpString)tTable.get("tsSrpTargetDescription", i)).toString();
            byte[] guidValues =
                ((SnmpString)tTable.get("tsSrpTargetIocGuid", i)).getValue();
            String serviceName =
                ((SnmpString)tTable.get("tsSrpTargetServiceName", i)).toString();
            byte[] protocolIds =
                ((SnmpString)tTable.get("tsSrpTargetProtocolIds", i)).getValue();
            // The physical-access column is what the target receives as its status argument.
            byte[] status =
                ((SnmpString)tTable.get("tsSrpTargetPhysicalAccess", i)).getValue();
            byte[] fcAddrValues =
                ((SnmpString)tTable.get("tsSrpTargetFcAddress", i)).getValue();
            int mtu =
                ((SnmpInt)tTable.get("tsSrpTargetMtu", i)).getValue();
            byte[] wwnnValues =
                ((SnmpString)tTable.get("tsSrpTargetWwnn", i)).getValue();
            int connType =
                ((SnmpInt)tTable.get("tsSrpTargetConnectionType", i)).getValue();

            AddressId iocGuid = new AddressId(guidValues);
            AddressId wwpn = new AddressId(wwpnValues);
            AddressId fcAddr = new AddressId(fcAddrValues);
            AddressId wwnn = new AddressId(wwnnValues);

            SrpTargetImpl newTarget =
                new SrpTargetImpl (this, wwpn, description,
                                   iocGuid, serviceName, status, fcAddr,
                                   mtu, wwnn, connType);
            SrpTargetImpl target =
                findTarget(wwpn, targets);
            if (target == null) {
                target = newTarget;
            } else {
                boolean changed = target.update(newTarget);
                if (changed) {
                    changedTargets.add(target);
                }
            }
            latestTargets.add(target);
        }
        return latestTargets;
    }

    void refreshItls() throws MoException {
        synchronized (getLockObj()) {
            SnmpTable itlTable = retrieveITLs();
            refreshItls(itlTable);
        }
    }

    /**
     * Same diff sequence for ITLs. updateItls is given the already-swapped initiator and target
     * lists, so those two refreshes must run first for rows to link to current objects.
     */
    private void refreshItls(SnmpTable itlTable) throws MoException {

        Collection changedItls = new ArrayList();
        Collection latestItls =
            updateItls(initiators, targets, changedItls, itlTable);

        Collection newItls = getAdded(itls, latestItls);
        Collection removedItls = getRemoved(itls, latestItls);

        this.itls = latestItls;

        int numAdded = newItls.size();
        if (numAdded > 0) {
            SrpItl[] added = new SrpItl[numAdded];
            newItls.toArray(added);
            fireItlsChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedItls.size();
        if (numRemoved > 0) {
            SrpItl[] removed = new SrpItl[numRemoved];
            removedItls.toArray(removed);
            fireItlsChanged(removed, CHANGE_REMOVED);
        }

        int numChanged = changedItls.size();
        if (numChanged > 0) {
            SrpItl[] changed = new SrpItl[numChanged];
            changedItls.toArray(changed);
            fireItlsChanged(changed, CHANGE_CHANGED);
        }

        lastItlRefresh = lastPollData.lastItlChange;
    }

    /**
     * A row becomes an ITL only when its target WWPN, its initiator GUID plus extension, and its
     * logical LUN id all resolve to loaded objects. Otherwise the row is logged to standard error
     * and skipped, so an ITL that existed before is then reported as removed.
     */
    private Collection updateItls(Collection latestInitiators,
                                  Collection latestTargets,
                                  Collection changedItls,
                                  SnmpTable itlTable) {
        List latestItls = new ArrayList();

        int numRows = 0;
        if (itlTable != null) {
            numRows = itlTable.getNumRows();
        }
        for (int i = 0; i < numRows; i++) {
            byte[] guidValues =
                ((SnmpString)itlTable.get("tsSrpItlGuid", i)).getValue();
            byte[] extValues =
                ((SnmpString)itlTable.get("tsSrpItlExtension", i)).getValue();
            byte[] wwpnValues =
                ((SnmpString)itlTable.get("tsSrpItlTargetWwpn", i)).getValue();
            byte[] fcIdValues =
                ((SnmpString)itlTable.get("tsSrpItlFcLunId", i)).getValue();
            String description =
                ((SnmpString)itlTable.get("tsSrpItlDescription", i)).toString();
            byte[] srpIdValues =
                ((SnmpString)itlTable.get("tsSrpItlSrpLunId", i)).getValue();
            byte[] logicalIdValues =
                ((SnmpString)itlTable.get("tsSrpItlLogicalId", i)).getValue();
            int useMask =
                ((SnmpInt)itlTable.get("tsSrpItlUseMask", i)).getValue();
            byte[] gtwyPortMaskValues =
                ((SnmpString)itlTable.get("tsSrpItlGatewayPortMaskPolicy", i)).getValue();
            int lunPolicy =
                ((SnmpInt)itlTable.get("tsSrpItlLunPolicy", i)).getValue();
            byte[] statusVal =
                ((SnmpString)itlTable.get("tsSrpItlState", i)).getValue();
            byte[] physAccessVal =
                ((SnmpString)itlTable.get("tsSrpItlPhysicalAccess", i)).getValue();

            AddressId wwpn = new AddressId(wwpnValues);
            SrpTargetImpl target = findTarget(wwpn, latestTargets);
            if (target == null) {
                System.err.println("Cannot create ITL, target not present: " +
                                   wwpn.toString());
                continue;
            }

            AddressId guid = new AddressId(guidValues);
            AddressId extension = new AddressId(extValues);
            SrpInitiatorImpl initiator =
                findInitiator(guid, extension, latestInitiators);
            if (initiator == null) {
                System.err.println("Cannot create ITL, initiator not present: " +
                                   guid.toString());
                continue ;
            }

            LogicalLunId logicalId = new LogicalLunId(logicalIdValues);
            SrpLunImpl curLun = (SrpLunImpl)lunMap.get(logicalId);
            if (curLun == null) {
                System.err.println("Cannot create ITL, logical unit not present: " +
                                   logicalId.toString());
                continue;
            }

            AddressId srpId = new AddressId(srpIdValues);
            AddressId fcLunId = new AddressId(fcIdValues);

            // The LUN policy column is decoded before the ITL sees it: 1 becomes
            // POLICY_RESTRICTED, and any other value becomes POLICY_UNRESTRICTED.
            SrpItlImpl newItl =
                new SrpItlImpl(this, initiator, target, srpId,
                               fcLunId, curLun, description,
                               gtwyPortMaskValues,
                               decodePolicy(lunPolicy),
                               statusVal, physAccessVal);

            // findItl searches this.itls, the previous list, and compares initiator and target by
            // reference. It matches only because updateInitiators and updateTargets carry the old
            // objects forward.
            SrpItlImpl curItl =
                findItl(initiator, target, fcLunId);
            if (curItl != null) {
                boolean changed = curItl.updateSettings(newItl);
                if (changed) {
                    changedItls.add(curItl);
                }
            } else {
                curItl = newItl;
            }
            latestItls.add(curItl);
        }
        return latestItls;
    }

    // ------------------------------------------------------------
    // The purpose of this routine is to read the IT table,
    // and update the collection of SrpInitiatorTarget objects.
    //
    void refreshIts() throws MoException {
        // Re-reads the IT table under the lock. Like the ITL refresh, it relies on initiators and
        // targets already being current.
        synchronized (getLockObj()) {
            SnmpTable itTable = retrieveITs();
            refreshIts(itTable);
        }
    }

    /**
     * Same diff-and-fire sequence as the other tables, ending with the IT last-update timeticks
     * from the poll.
     */
    private void refreshIts(SnmpTable itTable) throws MoException {

        Collection changedIts = new ArrayList();
        Collection latestIts =
            updateIts(initiators, targets, changedIts, itTable);

        Collection newIts = getAdded(its, latestIts);
        Collection removedIts = getRemoved(its, latestIts);

        this.its = latestIts;

        int numAdded = newIts.size();
        if (numAdded > 0) {
            SrpInitiatorTarget[] added = new SrpInitiatorTarget[numAdded];
            newIts.toArray(added);
            fireItsChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedIts.size();
        if (numRemoved > 0) {
            SrpInitiatorTarget[] removed = new SrpInitiatorTarget[numRemoved];
            removedIts.toArray(removed);
            fireItsChanged(removed, CHANGE_REMOVED);
        }

        int numChanged = changedIts.size();
        if (numChanged > 0) {
            SrpInitiatorTarget[] changed = new SrpInitiatorTarget[numChanged];
            changedIts.toArray(changed);
            fireItsChanged(changed, CHANGE_CHANGED);
        }

        lastItRefresh = lastPollData.lastItChange;
    }

    /**
     * Like updateItls without the LUN. A row needs a known target and initiator, and an existing
     * IT is recognised through findIt by the same initiator and target objects. The action and
     * result columns are copied into each IT as read.
     */
    private Collection updateIts(Collection latestInitiators,
                                 Collection latestTargets,
                                 Collection changedIts,
                                 SnmpTable itTable) {
        List latestIts = new ArrayList();

        int numRows = 0;
        if (itTable != null) {
            numRows = itTable.getNumRows();
        }
        for (int i = 0; i < numRows; i++) {
            byte[] guidValues =
                ((SnmpString)itTable.get("tsSrpItGuid", i)).getValue();
            byte[] extValues =
                ((SnmpString)itTable.get("tsSrpItExtension", i)).getValue();
            byte[] wwpnValues =
                ((SnmpString)itTable.get("tsSrpItTargetWwpn", i)).getValue();
            String description =
                ((SnmpString)itTable.get("tsSrpItDescription", i)).toString();
            byte[] gtwyPortMaskValues =
                ((SnmpString)itTable.get("tsSrpItGatewayPortMaskPolicy", i)).getValue();
            byte[] statusVal =
                ((SnmpString)itTable.get("tsSrpItState", i)).getValue();
            byte[] accessVal =
                ((SnmpString)itTable.get("tsSrpItPhysicalAccess", i)).getValue();
            int actionVal =
                ((SnmpInt)itTable.get("tsSrpItAction", i)).getValue();
            int resultVal =
                ((SnmpInt)itTable.get("tsSrpItResult", i)).getValue();

            AddressId wwpn = new AddressId(wwpnValues);
            SrpTargetImpl target = findTarget(wwpn, latestTargets);
            if (target == null) {
                System.err.println("Cannot create IT, target not present: " +
                                   wwpn.toString());
                continue;
            }

            AddressId guid = new AddressId(guidValues);
            AddressId extension = new AddressId(extValues);
            SrpInitiatorImpl initiator =
                findInitiator(guid, extension, latestInitiators);
            if (initiator == null) {
                System.err.println("Cannot create IT, initiator not present: " +
                                   guid.toString());
                continue ;
            }

            SrpInitiatorTargetImpl newIt =
                new SrpInitiatorTargetImpl(
                        this, initiator, target, description,
                        gtwyPortMaskValues,
                        statusVal, accessVal,
                        actionVal, resultVal);

            SrpInitiatorTargetImpl curIt =
                findIt(initiator, target);
            if (curIt != null) {
                boolean changed = curIt.updateSettings(newIt);
                if (changed) {
                    changedIts.add(curIt);
                }
            } else {
                curIt = newIt;
            }
            latestIts.add(curIt);
        }
        return latestIts;
    }

    void refreshLogicalUnits() throws MoException {
        synchronized (getLockObj()) {
            SnmpTable luTable = retrieveLus();
            refreshLogicalUnits(luTable);
        }
    }

    /**
     * logicalUnits and lunMap are replaced together from one map, so LUN lookups and the LUN list
     * stay in step.
     */
    private void refreshLogicalUnits(SnmpTable luTable) throws MoException {

        Collection changedLus = new ArrayList();
        Map latestLunMap =
            updateLogicalUnits(changedLus, luTable);
        // logicalUnits becomes the values view of the new map, not a separate copy.
        Collection latestLus = latestLunMap.values();

        Collection newLus = getAdded(logicalUnits,
                                     latestLus);
        Collection removedLus = getRemoved(logicalUnits,
                                           latestLus);

        this.logicalUnits = latestLus;
        this.lunMap = latestLunMap;

        int numAdded = newLus.size();
        if (numAdded > 0) {
            SrpLun[] added = new SrpLun[numAdded];
            newLus.toArray(added);
            fireLunsChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedLus.size();
        if (numRemoved > 0) {
            SrpLun[] removed = new SrpLun[numRemoved];
            removedLus.toArray(removed);
            fireLunsChanged(removed, CHANGE_REMOVED);
        }

        int numChanged = changedLus.size();
        if (numChanged > 0) {
            SrpLun[] changed = new SrpLun[numChanged];
            changedLus.toArray(changed);
            fireLunsChanged(changed, CHANGE_CHANGED);
        }

        lastLuRefresh = lastPollData.lastLuChange;
    }

    /**
     * Builds a fresh map keyed by logical id, and a new SrpLunImpl from every row. The object kept
     * is, in order: one already placed in this map by an earlier row, then the one from the
     * previous lunMap, then the new one. A null table yields an empty map, so every LUN is
     * reported removed.
     */
    private Map updateLogicalUnits(Collection changedLus, SnmpTable luTable) {
        Map latestLunMap = new HashMap();

        int numRows = 0;
        if (luTable != null) {
            numRows = luTable.getNumRows();
        }
        for (int i = 0; i < numRows; i++) {
            byte[] logicalIdValues =
                ((SnmpString)luTable.get("tsSrpLuLogicalId", i)).getValue();
            String vendorId =
                ((SnmpString)luTable.get("tsSrpLuVendorId", i)).toString();
            String productId =
                ((SnmpString)luTable.get("tsSrpLuProductId", i)).toString();
            String productRev =
                ((SnmpString)luTable.get("tsSrpLuProductRevision", i)).toString();
            int devCategory =
                ((SnmpInt)luTable.get("tsSrpLuDeviceCategory", i)).getValue();
            String descr =
                ((SnmpString)luTable.get("tsSrpLuDescription", i)).toString();
            int hiMark =
                ((SnmpInt)luTable.get("tsSrpLuHiMark", i)).getValue();
            int maxRetry =
                ((SnmpInt)luTable.get("tsSrpLuMaxRetry", i)).getValue();
            int minIoTimeout =
                ((SnmpInt)luTable.get("tsSrpLuMinIoTimeout", i)).getValue();
            int pathAffinity =
                ((SnmpInt)luTable.get("tsSrpLuDynamicPathAffinity", i)).getValue();
            int gatewayPortLoadBalancing =
                ((SnmpInt)luTable.get("tsSrpLuDynamicGatewayPortLoadBalancing", i)).getValue();
            int storagePortLoadBalancing =
                ((SnmpInt)luTable.get("tsSrpLuDynamicStoragePortLoadBalancing", i)).getValue();
            int gatewayPortFailover =
                ((SnmpInt)luTable.get("tsSrpLuDynamicGatewayPortFailover", i)).getValue();
            int storagePortFailover =
                ((SnmpInt)luTable.get("tsSrpLuDynamicStoragePortFailover", i)).getValue();
            byte[] statusVal =
                ((SnmpString)luTable.get("tsSrpLuPhysicalAccess", i)).getValue();
            byte[] targetsVal =
                ((SnmpString)luTable.get("tsSrpLuTargets", i)).getValue();

            LogicalLunId logicalId = new LogicalLunId(logicalIdValues);

            // Each dynamic-behaviour column counts as enabled only when it reads 1.
            boolean pathAffinityEnabled = toTruthValue(pathAffinity);
            boolean gtwLoadBalancingEnabled = toTruthValue(gatewayPortLoadBalancing);
            boolean stLoadBalancingEnabled = toTruthValue(storagePortLoadBalancing);
            boolean gtwFailoverEnabled = toTruthValue(gatewayPortFailover);
            boolean stFailoverEnabled = toTruthValue(storagePortFailover);

            SrpLunImpl newLun =
                new SrpLunImpl(this,
                               logicalId,
                               devCategory, vendorId, productId, productRev,
                               descr,
                               hiMark, maxRetry, minIoTimeout,
                               pathAffinityEnabled, gtwLoadBalancingEnabled,
                               stLoadBalancingEnabled,
                               gtwFailoverEnabled, stFailoverEnabled,
                               statusVal, targetsVal);

            // Checks the map being built first, so repeated ids within one read resolve to a
            // single object.
            SrpLunImpl curLun =
                (SrpLunImpl) latestLunMap.get(logicalId);
            if (curLun == null) {
                curLun = (SrpLunImpl) lunMap.get(logicalId);
                if (curLun == null) {
                    curLun = newLun;
                } else {
                    if (curLun.update(newLun)) {
                        changedLus.add(curLun);
                    }
                }
            } else {
                // Several rows may carry the same logical Id
                if (!curLun.isActive()) {
                    // A later row for the same id updates the kept LUN only while that LUN reports
                    // not active.
                    if (curLun.update(newLun)) {
                        changedLus.add(curLun);
                    }
                }
            }
            latestLunMap.put(logicalId, curLun);
        }
        return latestLunMap;
    }

    /**
     * Rebuilds the FC port list and one gateway object per card that has an FC port. Any exception
     * is printed and swallowed, so refresh continues. If the port walk fails, the previous ports
     * and gateways remain.
     */
    private void refreshAllFcPorts() {
        try {
            ArrayList latestFcPorts = retrieveAllFcPorts();
            if (latestFcPorts != null) {
                this.allFcPortIds = latestFcPorts;
                // Slots are indexed by card number, so card numbers must lie in 0 to 15. Building
                // from this array also orders the gateway list by card. Example: ports on cards 3,
                // 3 and 1 give two gateways, for cards 1 and 3.
                Object[] latestGateways = new Object[16];
                int numGateways = 0;

                for (int i = 0; i < latestFcPorts.size(); i++) {
                    int cardNum =
                        ((InterfacePortId)latestFcPorts.get(i)).getCardNum();
                    if (latestGateways[cardNum] == null) {
                        latestGateways[cardNum] = new SrpFcGatewayImpl(cardNum);
                        numGateways++;
                    }
                }
                ArrayList latestList = new ArrayList(numGateways);
                for (int i = 0; i < latestGateways.length; i++) {
                    if (latestGateways[i] != null) {
                        latestList.add(latestGateways[i]);
                    }
                }
                setLatestGateways(latestList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only added and removed events are fired here, never changed. Fresh SrpFcGatewayImpl objects
     * are built on every refresh, so whether a card that persists counts as new depends on how
     * that class defines equals.
     */
    private void setLatestGateways(Collection latest) {
        Collection newGateways = getAdded(gateways, latest);
        Collection removedGateways = getRemoved(gateways, latest);
        gateways = latest;

        int numAdded = newGateways.size();
        if (numAdded > 0) {
            SrpFcGateway[] added = new SrpFcGateway[numAdded];
            newGateways.toArray(added);
            fireGatewaysChanged(added, CHANGE_ADDED);
        }

        int numRemoved = removedGateways.size();
        if (numRemoved > 0) {
            SrpFcGateway[] removed = new SrpFcGateway[numRemoved];
            removedGateways.toArray(removed);
            fireGatewaysChanged(removed, CHANGE_REMOVED);
        }
    }

    /**
     * Reads twelve scalars at index 0 in one call: the size and last-update value of the
     * initiator, target, ITL, WWPN binding, LU and IT tables. The result array is read by
     * position, so pollNodes must stay in the same order as the assignments below.
     */
    private PollData poll() throws SnmpException {
        MibNode[] pollNodes = new MibNode[] {
            INITIATOR_TABLE_SIZE, INITIATOR_LAST_UPDATE,
            TARGET_TABLE_SIZE, TARGET_LAST_UPDATE,
            ITL_TABLE_SIZE, ITL_LAST_UPDATE,
            WWPN_POLICY_TABLE_SIZE, WWPN_POLICY_LAST_UPDATE,
            MibNode.get("tsSrpLuTableSize"),
            MibNode.get("tsSrpLuLastUpdate"),
            MibNode.get("tsSrpItTableSize"),
            MibNode.get("tsSrpItLastUpdate")
        };
        int[] index = {0};
        SnmpVar[] vars =
            SnmpUtil.getValues(pollNodes, index, session);

        PollData data = new PollData();
        // An SnmpNull with a non-zero error for any node fails the whole poll, naming that node. A
        // null with error 0 passes this check and then fails its cast below.
        for (int i = 0; i < vars.length && i < pollNodes.length; i++) {
            checkForNull(vars[i], pollNodes[i]);
        }
        try {
            data.pollTime = System.currentTimeMillis();
            data.numInitiators = ((SnmpInt)vars[0]).getValue();
            data.lastInitiatorChange = ((SnmpTimeticks)vars[1]).getValue();
            data.numTargets = ((SnmpInt)vars[2]).getValue();
            data.lastTargetChange = ((SnmpTimeticks)vars[3]).getValue();
            data.numItls = ((SnmpInt)vars[4]).getValue();
            data.lastItlChange = ((SnmpTimeticks)vars[5]).getValue();
            data.numBindings = ((SnmpInt)vars[6]).getValue();
            data.lastWwpnBindingChange = ((SnmpTimeticks)vars[7]).getValue();
            data.numLus = ((SnmpInt)vars[8]).getValue();
            data.lastLuChange = ((SnmpTimeticks)vars[9]).getValue();
            data.numIts = ((SnmpInt)vars[10]).getValue();
            data.lastItChange = ((SnmpTimeticks)vars[11]).getValue();
        } catch (ClassCastException cce) {
            // A value of the wrong type becomes an SnmpException, which refresh and
            // refreshAsNecessary rethrow as MoException.
            throw new SnmpException(cce.getMessage());
        }
        return data;
    }

    /**
     * Only SnmpNull values carrying an error code count as failures. The exception text is the
     * value's own text followed by the node name resolved from its OID.
     */
    private void checkForNull(SnmpVar var, MibNode mibNode)
        throws SnmpException {
        if (var instanceof SnmpNull) {
            if (((SnmpNull)var).getError() != 0) {
                String nodeName = MibNode.oidToName(mibNode.getOid());
                throw new SnmpException(var.toString() + ": " + nodeName);
            }
        }
    }

    /**
     * Reads values over the manager's session without taking the lock, unlike sendPdu.
     */
    SnmpVar[] getValues(MibNode[] nodes, int[] index) throws SnmpException {
        return SnmpUtil.getValues(nodes, index, session);
    }

    /**
     * Walks the device port table and keeps ports of the FC type. Each ifIndex is split into card
     * and port as ifIndex/64 and ifIndex%64; for example, 130 gives card 2, port 2. An
     * SnmpException is printed and rethrown to refreshAllFcPorts.
     */
    private ArrayList retrieveAllFcPorts() throws SnmpException {
        // tsDevPortType value of the FC ports
        final int PORT_TYPE_FC_2GFX = 8;

        MibNode[] portNodes = new MibNode[] {
            DEV_PORT_IF_INDEX,
            DEV_PORT_TYPE
        };
        ArrayList latestFcPorts = new ArrayList();
        try {
            SnmpVar[][] table =
                SnmpUtil.getBulkTable(portNodes, 20, session);
            for (int i = 0; i < table.length; i++) {
                int ifIndex = ((SnmpInt) table[i][0]).getValue();
                int typeVal = ((SnmpInt) table[i][1]).getValue();
                if (typeVal == PORT_TYPE_FC_2GFX) {
                    latestFcPorts.add(new InterfacePortId(ifIndex/64, ifIndex%64));
                }
            }
        } catch (SnmpException e) {
            e.printStackTrace();
            throw e;
        }
        return latestFcPorts;
    }

    /**
     * Items in latest that are not in original, compared with element equals. Example: original
     * [A,B] and latest [B,C] give [C]. Because the update steps reuse old objects, an unchanged
     * item is the same instance in both lists.
     */
    private Collection getAdded(Collection original, Collection latest) {
        Collection added = new ArrayList(latest.size());
        added.addAll(latest);
        added.removeAll(original);
        return added;
    }

    /**
     * The mirror of getAdded: with original [A,B] and latest [B,C] it gives [A].
     */
    private Collection getRemoved(Collection original, Collection latest) {
        Collection removed = new ArrayList(original.size());
        removed.addAll(original);
        removed.removeAll(latest);
        return removed;
    }

    /**
     * Walks every scalar from the global enable object up to the start of the initiator table,
     * maps the results by name, and updates the cached globals. An SnmpException is only printed,
     * leaving the previous values in place with no event fired.
     */
    private void refreshGlobals() {
        try {
            MibNode startNode =
                MibNode.get("tsSrpGlobalEnable");
            MibNode endNode =
                MibNode.get("tsSrpInitiatorGuid");
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode,
                                     1, 20, session);
            HashMap globalMap =
                SnmpUtil.mapVars(varList);
            updateGlobals(globalMap);
        } catch (SnmpException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each global by its MIB name and decodes policies with decodePolicy and flags with
     * toTruthValue. After storing them, it fires globalsChanged once, even when nothing differs.
     * Every name read must be in the map, since each value is unboxed without a null check.
     */
    private void updateGlobals(HashMap valMap) {
        int enableVal =
            ((SnmpInt)valMap.get("tsSrpGlobalEnable")).getValue();
        int tgtMaskPolicyVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy")).getValue();
        int gtwMaskPolicyVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultGatewayPortMaskPolicy")).getValue();
        int lunPolicyVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultLunPolicy")).getValue();
        int dpaVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlDynamicPathAffinity")).getValue();
        int gtwLbVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing")).getValue();
        int storLbVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing")).getValue();
        int gtwFoVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlDynamicGatewayPortFailover")).getValue();
        int storFoVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlDynamicStoragePortFailover")).getValue();

        int seqDpaVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlDynamicPathAffinity")).getValue();
        int seqGtwLbVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing")).getValue();
        int seqStorLbVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing")).getValue();
        int seqGtwFoVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover")).getValue();
        int seqStorFoVal =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover")).getValue();

        srpEnabled = toTruthValue(enableVal);
        defaultTgtPortMaskPolicy = decodePolicy(tgtMaskPolicyVal);
        defaultGatewayPortMaskPolicy = decodePolicy(gtwMaskPolicyVal);
        defaultLunPolicy = decodePolicy(lunPolicyVal);
        defaultItlDynPathAffinity = toTruthValue(dpaVal);
        defaultItlDynGatewayPortLoadBalancing = toTruthValue(gtwLbVal);
        defaultItlDynStoragePortLoadBalancing = toTruthValue(storLbVal);
        defaultItlDynGatewayPortFailover = toTruthValue(gtwFoVal);
        defaultItlDynStoragePortFailover = toTruthValue(storFoVal);

        defaultSeqItlDynPathAffinity = toTruthValue(seqDpaVal);
        defaultSeqItlDynGatewayPortLoadBalancing = toTruthValue(seqGtwLbVal);
        defaultSeqItlDynStoragePortLoadBalancing = toTruthValue(seqStorLbVal);
        defaultSeqItlDynGatewayPortFailover = toTruthValue(seqGtwFoVal);
        defaultSeqItlDynStoragePortFailover = toTruthValue(seqStorFoVal);

        defaultItlHiMark =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlHiMark")).getValue();
        defaultItlMaxRetry =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlMaxRetry")).getValue();
        defaultItlMinIoTimeout =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultItlMinIoTimeout")).getValue();
        defaultSeqItlHiMark =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlHiMark")).getValue();
        defaultSeqItlMaxRetry =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlMaxRetry")).getValue();
        defaultSeqItlMinIoTimeout =
            ((SnmpInt)valMap.get("tsSrpGlobalDefaultSeqItlMinIoTimeout")).getValue();

        fireGlobalsChanged();
    }

    /**
     * Every write in this class goes through here. The lock keeps one PDU exchange at a time on
     * the session among callers that use it. None of the callers here look at the response;
     * failures arrive as SnmpException.
     */
    protected SnmpPDU sendPdu(SnmpPDU pdu) throws SnmpException {
        SnmpPDU response = null;
        synchronized (getLockObj()) {
            response = session.send(pdu);
        }
        return response;
    }

    /**
     * Returns a new list that skips null entries.
     */
    public Collection getGateways() {
        ArrayList retList = new ArrayList(gateways.size());
        for (Iterator iter = gateways.iterator(); iter.hasNext(); ) {
            Object obj = iter.next();
            if (obj != null) {
                retList.add(obj);
            }
        }
        return retList;
    }

    public Collection getInitiators() {
        ArrayList retList = new ArrayList(initiators.size());
        retList.addAll(initiators);
        return retList;
    }

    public Collection getTargets() {
        ArrayList retList = new ArrayList(targets.size());
        retList.addAll(targets);
        return retList;
    }

    /**
     * Linear search of the cached targets by WWPN; returns null when none matches.
     */
    public SrpTarget getTarget(AddressId wwpn) {
        for (Iterator iterator = targets.iterator(); iterator.hasNext(); ) {
            SrpTargetImpl target = (SrpTargetImpl)iterator.next();
            if (target.getWwpn().equals(wwpn)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Returns a copy, or an empty list when no port list exists.
     */
    public Collection getAllFcPorts() {
        if (allFcPortIds == null) {
            return new ArrayList(0);
        }
        ArrayList retList = new ArrayList(allFcPortIds.size());
        retList.addAll(allFcPortIds);
        return retList;
    }

    /**
     * Relies on InterfacePortId equals, so the argument must be built the way the port walk builds
     * ids, from card and port.
     */
    public boolean isFcPortPresent(InterfacePortId portId) {
        return (allFcPortIds.contains(portId));
    }

    /**
     * Unlike the other getters, this returns the map's live values view, not a copy. Once the next
     * LU refresh replaces lunMap, the view no longer follows the model.
     */
    public Collection getAllLuns() {
        return lunMap.values();
    }

    /**
     * A LUN belongs to a target when the target's WWPN appears in the LUN's target WWPN
     * collection, so one LUN can be returned for several targets. An empty or null map gives an
     * empty array.
     */
    public SrpLun[] getLuns(SrpTarget target) {
        Collection retCol = new ArrayList();
        if ((lunMap != null) && (lunMap.size() > 0)) {
            AddressId tgtWwpn = target.getWwpn();
            Iterator iter = lunMap.values().iterator();
            while (iter.hasNext()) {
                SrpLun curLun = (SrpLun)iter.next();
                Collection wwpns = curLun.getTargetWwpns();
                if (wwpns.contains(tgtWwpn)) {
                    retCol.add(curLun);
                }
            }
        }
        SrpLun[] arrLuns = new SrpLun[retCol.size()];
        retCol.toArray(arrLuns);
        return arrLuns;
    }

    /**
     * Resolved through ITLs: the first ITL with this target WWPN and FC LUN id gives the LUN. A
     * null result means no ITL currently links them, even if the LUN exists in lunMap.
     */
    public SrpLun getLun(AddressId targetWwpn, AddressId fcLunId) {
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItl itl = (SrpItl)iter.next();
            if (itl.getTarget().getWwpn().equals(targetWwpn) &&
                itl.getFcLunId().equals(fcLunId)) {
                return itl.getLun();
            }
        }
        return null;
    }

    /**
     * The getItls filters compare each cached ITL's initiator, target or LUN with equals against
     * the argument. Each returns a fresh array, empty when nothing matches.
     */
    public SrpItl[] getItls(SrpInitiator initiator) {
        ArrayList itlList = new ArrayList();
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItl itl = (SrpItl)iter.next();
            if (itl.getInitiator().equals(initiator)) {
                itlList.add(itl);
            }
        }
        SrpItl[] arrItls = new SrpItl[itlList.size()];
        itlList.toArray(arrItls);
        return arrItls;
    }

    public SrpItl[] getItls(SrpTarget target) {
        ArrayList itlList = new ArrayList();
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItl itl = (SrpItl)iter.next();
            if (itl.getTarget().equals(target)) {
                itlList.add(itl);
            }
        }
        SrpItl[] arrItls = new SrpItl[itlList.size()];
        itlList.toArray(arrItls);
        return arrItls;
    }

    public SrpItl[] getItls(SrpLun lun) {
        ArrayList itlList = new ArrayList();
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItl itl = (SrpItl)iter.next();
            if (itl.getLun().equals(lun)) {
                itlList.add(itl);
            }
        }
        SrpItl[] arrItls = new SrpItl[itlList.size()];
        itlList.toArray(arrItls);
        return arrItls;
    }

    public SrpItl[] getItls() {
        return (SrpItl[]) itls.toArray(new SrpItl[itls.size()]);
    }

    /**
     * Gateways are matched by slot id rather than by object, so any gateway with the same slot
     * selects the same ITLs.
     */
    public SrpItl[] getItls(SrpFcGateway gateway) {
        ArrayList itlList = new ArrayList();
        int slotId = gateway.getSlotId();
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItl itl = (SrpItl)iter.next();
            if (itl.getGateway().getSlotId() == slotId) {
                itlList.add(itl);
            }
        }
        SrpItl[] arrItls = new SrpItl[itlList.size()];
        itlList.toArray(arrItls);
        return arrItls;
     }

    public SrpInitiatorTarget[] getIts() {
        return (SrpInitiatorTarget[])
            its.toArray(new SrpInitiatorTarget[its.size()]);
     }

    public SrpInitiatorTarget[] getIts(SrpInitiator initiator) {
        ArrayList itList = new ArrayList();
        for (Iterator iter = its.iterator(); iter.hasNext(); ) {
            SrpInitiatorTarget it = (SrpInitiatorTarget)iter.next();
            if (it.getInitiator().equals(initiator)) {
                itList.add(it);
            }
        }
        SrpInitiatorTarget[] arrIts =
            new SrpInitiatorTarget[itList.size()];
        itList.toArray(arrIts);
        return arrIts;
     }

    /**
     * Matches by identity on initiator and target plus equals on the FC LUN id, over the previous
     * ITL list. updateItls uses it to carry an ITL object across refreshes.
     */
    SrpItlImpl findItl(SrpInitiator initiator,
                       SrpTarget target,
                       AddressId fcLunId) {
        for (Iterator iter = itls.iterator(); iter.hasNext(); ) {
            SrpItlImpl curItl = (SrpItlImpl)iter.next();
            if (    (curItl.getInitiator() == initiator) &&
                    (curItl.getTarget() == target) &&
                    (curItl.getFcLunId().equals(fcLunId))) {
                return curItl;
            }
        }
        return null;
    }

    /**
     * Identity match on initiator and target over the previous IT list, used by updateIts to keep
     * existing IT objects.
     */
    SrpInitiatorTargetImpl findIt(SrpInitiator initiator,
                        SrpTarget target) {
        for (Iterator iter = its.iterator(); iter.hasNext(); ) {
            SrpInitiatorTargetImpl curIt = (SrpInitiatorTargetImpl)iter.next();
            if ((curIt.getInitiator() == initiator) &&
                (curIt.getTarget() == target)) {
                return curIt;
            }
        }
        return null;
    }

    /**
     * Getters for the cached globals. They return what the last updateGlobals stored and send no
     * SNMP request.
     */
    public boolean isSrpEnabled() {
        return srpEnabled;
    }

    public int getDefaultTgtPortMaskPolicy() {
        return defaultTgtPortMaskPolicy;
    }

    public int getDefaultGatewayPortMaskPolicy() {
        return defaultGatewayPortMaskPolicy;
    }

    public int getDefaultLunPolicy() {
        return defaultLunPolicy;
    }

    public boolean isItlDynPathAffinityEnabled() {
        return defaultItlDynPathAffinity;
    }

    public boolean isItlGatewayPortLoadBalancingEnabled() {
        return defaultItlDynGatewayPortLoadBalancing;
    }

    public boolean isItlStoragePortLoadBalancingEnabled() {
        return defaultItlDynStoragePortLoadBalancing;
    }

    public boolean isItlGatewayPortFailoverEnabled() {
        return defaultItlDynGatewayPortFailover;
    }

    public boolean isItlStoragePortFailoverEnabled() {
        return defaultItlDynStoragePortFailover;
    }

    public int getItlHighMark() {
        return defaultItlHiMark;
    }

    public int getItlMaxRetries() {
        return defaultItlMaxRetry;
    }

    public int getItlMinIoTimeout() {
        return defaultItlMinIoTimeout;
    }

    public boolean isSeqItlDynPathAffinityEnabled() {
        return defaultSeqItlDynPathAffinity;
    }

    public boolean isSeqItlGatewayPortLoadBalancingEnabled() {
        return defaultSeqItlDynGatewayPortLoadBalancing;
    }

    public boolean isSeqItlStoragePortLoadBalancingEnabled() {
        return defaultSeqItlDynStoragePortLoadBalancing;
    }

    public boolean isSeqItlGatewayPortFailoverEnabled() {
        return defaultSeqItlDynGatewayPortFailover;
    }

    public boolean isSeqItlStoragePortFailoverEnabled() {
        return defaultSeqItlDynStoragePortFailover;
    }

    public int getSeqItlHighMark() {
        return defaultSeqItlHiMark;
    }

    public int getSeqItlMaxRetries() {
        return defaultSeqItlMaxRetry;
    }

    public int getSeqItlMinIoTimeout() {
        return defaultSeqItlMinIoTimeout;
    }

    public void setDefaultTgtPortMaskPolicy(int portMaskPolicy) {
    }

    public void setDefaultGatewayPortMaskPolicy(int portMaskPolicy) {
    }

    public void setDefaultLunPolicy(int policy) {
    }

    public void setItlHighMark(int value) {
    }

    public void setItlMaxRetries(int value) {
    }

    public void setItlMinIoTimeout(int value) {
    }

    public void setItlDynPathAffinityEnabled(boolean enabled) {
    }

    public void setItlGatewayPortLoadBalancingEnabled(boolean enabled) {
    }

    public void setItlStoragePortLoadBalancingEnabled(boolean enabled) {
    }

    public void setItlGatewayPortFailoverEnabled(boolean enabled) {
    }

    public void setItlStoragePortFailoverEnabled(boolean enabled) {
    }

    /**
     * The enable flag and the ITL defaults. Any other name throws.
     */
    public Object getProperty(String propName) throws MoException {
        // Maps a MIB object name to its cached value: flags come back as Boolean, and policies and
        // numbers as Integer. Policies are returned in their decoded POLICY_ form, not the raw MIB
        // code.
        if (propName.equals("tsSrpGlobalEnable")) {
            return new Boolean(isSrpEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy")) {
            return new Integer(getDefaultTgtPortMaskPolicy());
        } else if (propName.equals("tsSrpGlobalDefaultGatewayPortMaskPolicy")) {
            return new Integer(getDefaultGatewayPortMaskPolicy());
        } else if (propName.equals("tsSrpGlobalDefaultLunPolicy")) {
            return new Integer(getDefaultLunPolicy());
        } else if (propName.equals("tsSrpGlobalDefaultItlHiMark")) {
            return new Integer(getItlHighMark());
        } else if (propName.equals("tsSrpGlobalDefaultItlMaxRetry")) {
            return new Integer(getItlMaxRetries());
        } else if (propName.equals("tsSrpGlobalDefaultItlMinIoTimeout")) {
            return new Integer(getItlMinIoTimeout());
        } else if (propName.equals("tsSrpGlobalDefaultItlDynamicPathAffinity")) {
            return new Boolean(isItlDynPathAffinityEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing")) {
            return new Boolean(isItlGatewayPortLoadBalancingEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing")) {
            return new Boolean(isItlStoragePortLoadBalancingEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortFailover")) {
            return new Boolean(isItlGatewayPortFailoverEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortFailover")) {
            return new Boolean(isItlStoragePortFailoverEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlHiMark")) {
            return new Integer(getSeqItlHighMark());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlMaxRetry")) {
            return new Integer(getSeqItlMaxRetries());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlMinIoTimeout")) {
            return new Integer(getSeqItlMinIoTimeout());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicPathAffinity")) {
            return new Boolean(isSeqItlDynPathAffinityEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing")) {
            return new Boolean(isSeqItlGatewayPortLoadBalancingEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing")) {
            return new Boolean(isSeqItlStoragePortLoadBalancingEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover")) {
            return new Boolean(isSeqItlGatewayPortFailoverEnabled());
        } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover")) {
            return new Boolean(isSeqItlStoragePortFailoverEnabled());
        }
        throw new MoException("Invalid SRP property to get: " + propName);
    }

    /**
     * Null names are skipped. An unknown name throws, and no partial map is returned.
     */
    public Map getProperties(String[] properties) throws MoException {
        Map retMap = new HashMap();
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] != null) {
                retMap.put(properties[i], getProperty(properties[i]));
            }
        }
        return retMap;
    }

    /**
     * Single-property form of setProperties, so it also re-reads all globals afterwards.
     */
    public void setProperty(String propName, Object value)
        throws MoException {
        HashMap map = new HashMap();
        map.put(propName, value);
        setProperties(map);
    }

    /**
     * Packs every property into one PDU and sends it, then re-reads the globals in the same locked
     * block so the cache and the globalsChanged event follow the write. Names addVarBinds does not
     * know add no varbind. A value of the wrong boxed type throws ClassCastException while the PDU
     * is being built, before anything is sent.
     */
    public void setProperties(Map props) throws MoException {
        Set keys = props.keySet();
        Iterator iter = keys.iterator();

        SnmpPDU pdu =
            new SnmpPDU((byte) -93, new Array(keys.size()));

        while (iter.hasNext()) {
            String key = (String)iter.next();
            Object value = props.get(key);
            addVarBinds(pdu, key, value);
        }
        try {
            synchronized (getLockObj()) {
                sendPdu(pdu);
                // refreshGlobals prints rather than throws on a failed read, so a successful send
                // can still leave the cached values as they were.
                refreshGlobals();
            }
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException(e.getMessage());
        }
    }

    /**
     * Turns one property into a varbind on the scalar's OID plus GLOBAL_INDEX. Flags go through
     * truthValueToInt (true 1, false 2), and policies through encodePolicyVal (POLICY_RESTRICTED
     * 1, anything else 2). Counts and timeouts are sent as given.
     */
    private void addVarBinds(SnmpPDU pdu, String propName, Object value) {
        SnmpOID oid = null;
        SnmpVar var = null;

        if (propName.equals("tsSrpGlobalEnable")) {
            oid = new SnmpOID(SRP_ENABLE.getOid(), GLOBAL_INDEX);
            var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
            pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultInitiatorTargetPortMaskPolicy")) {
           oid = new SnmpOID(DEFAULT_IT_PORT_MASK.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(encodePolicyVal(((Integer)value).intValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultGatewayPortMaskPolicy")) {
           oid = new SnmpOID(DEFAULT_GATEWAY_PORT_MASK.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(encodePolicyVal(((Integer)value).intValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultLunPolicy")) {
           oid = new SnmpOID(DEFAULT_LUN_POLICY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(encodePolicyVal(((Integer)value).intValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlHiMark")) {
           oid = new SnmpOID(DEFAULT_ITL_HI_MARK.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlMaxRetry")) {
           oid = new SnmpOID(DEFAULT_ITL_MAX_RETRY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlMinIoTimeout")) {
           oid = new SnmpOID(DEFAULT_ITL_MIN_TIMEOUT.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicPathAffinity")) {
           oid = new SnmpOID(DEFAULT_ITL_DYN_PATH_AFFINITY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicPathAffinity")) {
           oid = new SnmpOID(DEFAULT_ITL_DYN_PATH_AFFINITY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing")) {
           oid = new SnmpOID(DEFAULT_ITL_GATEWAY_LOAD_BALANCING.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortLoadBalancing")) {
           oid = new SnmpOID(DEFAULT_ITL_STORAGE_LOAD_BALANCING.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicGatewayPortFailover")) {
           oid = new SnmpOID(DEFAULT_ITL_GATEWAY_FAILOVER.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultItlDynamicStoragePortFailover")) {
           oid = new SnmpOID(DEFAULT_ITL_STORAGE_FAILOVER.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlHiMark")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_HI_MARK.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlMaxRetry")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_MAX_RETRY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlMinIoTimeout")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_MIN_TIMEOUT.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(((Integer)value).intValue());
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicPathAffinity")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_DYN_PATH_AFFINITY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicPathAffinity")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_DYN_PATH_AFFINITY.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_GATEWAY_LOAD_BALANCING.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortLoadBalancing")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_STORAGE_LOAD_BALANCING.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_GATEWAY_FAILOVER.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       } else if (propName.equals("tsSrpGlobalDefaultSeqItlDynamicStoragePortFailover")) {
           oid = new SnmpOID(DEFAULT_SEQ_ITL_STORAGE_FAILOVER.getOid(), GLOBAL_INDEX);
           var = new SnmpInt(truthValueToInt(((Boolean)value).booleanValue()));
           pdu.addVar(oid, var);
       }
    }

    /**
     * Asks the WWN allocator for a WWNN for this host. It writes the GUID, extension and
     * GET_WWNN_ACTION at index 0, then reads back the allocator row. An answer is accepted only
     * when the row echoes the same GUID and extension and reports RESULT_SUCCESS, so a row left by
     * a different request is not taken as this one's answer.
     */
    public AddressId getRecommendedWwnn(AddressId hostGuid,
                                        AddressId hostExtension)
        throws MoException {


        AddressId recommendedWwnn = null;

        SnmpPDU pdu = new SnmpPDU((byte) -93,
                                  new Array());

        final int GET_WWNN_ACTION = 2;
        final int RESULT_SUCCESS = 3;

        int[] index = {0};

        SnmpString guidVar = new SnmpString(hostGuid.getValue());
        SnmpString extVar = new SnmpString(hostExtension.getValue());

        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_GUID.getOid(), index), guidVar);
        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_EXTENSION.getOid(), index), extVar);
        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_ACTION.getOid(), index),
                   new SnmpInt(GET_WWNN_ACTION));

        try {
            // Up to five send-and-read rounds. The loop stops at the first accepted answer, and
            // after five misses the method throws.
            for (int i = 0; i < 5; i++) {
                sendPdu(pdu);
                pdu.reset();

                MibNode[] getNodes = new MibNode[] {
                    WWN_ALLOCATOR_GUID,
                    WWN_ALLOCATOR_EXTENSION,
                    WWN_ALLOCATOR_RESULT,
                    WWN_ALLOCATOR_RECOMMENDED_WWNN
                };
                // These reads use the session directly, outside sendPdu and the manager lock.
                SnmpVar[] resVars = SnmpUtil.getValues(getNodes, index, session);
                if (resVars != null) {
                    if ((resVars.length == 4) &&
                        ((SnmpString) resVars[0]).equals(guidVar) &&
                        ((SnmpString) resVars[1]).equals(extVar) &&
                        (((SnmpInt) resVars[2]).getValue() == RESULT_SUCCESS)) {

                        recommendedWwnn =
                            new AddressId(((SnmpString) resVars[3]).getValue());
                        break;
                    }
                }
            }
            if (recommendedWwnn == null) {
                throw new MoException("Could not retrieve recommended WWNN");
            }
        } catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
        return recommendedWwnn;
    }

    /**
     * Requests one WWPN per ifIndex, in order, with a 10 ms pause after each. The first failure
     * throws and discards the bindings already obtained. Each port id is split as ifIndex/64 and
     * ifIndex%64, so 65 becomes card 1, port 1.
     */
    public PortWwpnBinding[] getRecommendedWwpns(AddressId hostGuid,
                                                 AddressId hostExtension,
                                                 int[] ifIndices)
        throws MoException {
        PortWwpnBinding[] bindings =
            new PortWwpnBinding[ifIndices.length];

        for (int i = 0; i < ifIndices.length; i++) {
            AddressId wwpn = getRecommendedWwpn(hostGuid,
                                                hostExtension,
                                                ifIndices[i]);
            InterfacePortId portId =
                new InterfacePortId(ifIndices[i]/64, ifIndices[i]%64);
            bindings[i] = new PortWwpnBinding(portId, wwpn);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        return bindings;
    }

    /**
     * Like getRecommendedWwnn, but the ifIndex is part of both the request and the echo check, and
     * there is a single read rather than up to five rounds. The read follows a 10 ms pause after
     * the send.
     */
    private AddressId getRecommendedWwpn(AddressId hostGuid,
                                         AddressId hostExtension,
                                         int ifIndex)
        throws MoException {

        AddressId recommendedWwpn = null;

        SnmpPDU pdu = new SnmpPDU((byte) -93,
                                  new Array());

        final int GET_WWPN_ACTION = 3;
        final int RESULT_SUCCESS = 3;

        int[] index = {0};

        SnmpString guidVar = new SnmpString(hostGuid.getValue());
        SnmpString extVar = new SnmpString(hostExtension.getValue());
        SnmpInt ifIndexVar = new SnmpInt(ifIndex);

        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_GUID.getOid(), index), guidVar);
        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_EXTENSION.getOid(), index), extVar);
        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_IFINDEX.getOid(), index), ifIndexVar);
        pdu.addVar(new SnmpOID(WWN_ALLOCATOR_ACTION.getOid(), index),
                   new SnmpInt(GET_WWPN_ACTION));

        try {
            // Only a timeout is retried, and only once. A second failure of any kind leaves
            // through the outer catch as MoException.
            try {
                sendPdu(pdu);
            } catch (SnmpException e) {
                if (e instanceof SnmpTimeoutException) {
                    System.err.println("Request for recommended WWPN timed out, " +
                                       "trying again.\n");
                    sendPdu(pdu);
                } else {
                    throw e;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            pdu.reset();

            MibNode[] getNodes = new MibNode[] {
                WWN_ALLOCATOR_GUID,
                WWN_ALLOCATOR_EXTENSION,
                WWN_ALLOCATOR_IFINDEX,
                WWN_ALLOCATOR_RESULT,
                WWN_ALLOCATOR_RECOMMENDED_WWPN
            };
            SnmpVar[] resVars = SnmpUtil.getValues(getNodes, index, session);
            if (resVars != null) {
                if ((resVars.length == 5) &&
                    ((SnmpString) resVars[0]).equals(guidVar) &&
                    ((SnmpString) resVars[1]).equals(extVar) &&
                    (((SnmpInt) resVars[2]).getValue() == ifIndex) &&
                    (((SnmpInt) resVars[3]).getValue() == RESULT_SUCCESS)) {

                    recommendedWwpn =
                        new AddressId(((SnmpString) resVars[4]).getValue());
                }
            }
            if (recommendedWwpn == null) {
                throw new MoException("Could not retrieve recommended WWPN for index " + ifIndex);
            }
        } catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
        return recommendedWwpn;
    }

    /**
     * Explicit-WWNN form. A null WWNN is refused here, before any lookup or request.
     */
    public void addInitiator(AddressId guid,
                             AddressId ext,
                             String descr,
                             AddressId wwnn) throws MoException {
        if (wwnn == null) {
            throw new MoException("Initiator WWNN is required");
        }
        addInitiator(guid, ext, descr, wwnn, false);
    }

    /**
     * Form without a WWNN: the device is asked to bind automatically through the initiator action
     * column.
     */
    public void addInitiator(AddressId guid, AddressId ext,
                             String descr) throws MoException {
        addInitiator(guid, ext, descr, null, true);
    }

    /**
     * Creates the row in one PDU at the index built from GUID and extension. The duplicate check
     * uses only the cached list, so an initiator created on the device since the last refresh is
     * not seen here.
     */
    private void addInitiator(AddressId guid,
                              AddressId ext,
                              String descr,
                              AddressId wwnn,
                              boolean autobind) throws MoException {
        synchronized (getLockObj()) {
            SrpInitiator initiator = findInitiator(guid, ext, initiators);
            if (initiator != null) {
                throw new MoException("Initiator already exists as '" +
                                      initiator.getDescription() + "'");
            }
            int[] index = SrpInitiatorImpl.createSnmpIndex(guid, ext);
            final int ADD_VALUE = 4;
            final int AUTO_BIND_VALUE = 4;
            SnmpPDU pdu = new SnmpPDU((byte) -93,
                                      new Array());

            pdu.addVar(new SnmpOID(INITIATOR_ROW_STATUS.getOid(), index), new SnmpInt(ADD_VALUE));
            pdu.addVar(new SnmpOID(INITIATOR_DESCRIPTION.getOid(), index), new SnmpString(descr));

            // Auto-binding and an explicit WWNN are exclusive; when autobind is set, the WWNN is
            // not sent.
            if (autobind) {
                MibNode actionNode =
                    MibNode.get("tsSrpInitiatorAction");
                pdu.addVar(new SnmpOID(actionNode.getOid(), index), new SnmpInt(AUTO_BIND_VALUE));
            } else if (wwnn != null) {
                pdu.addVar(new SnmpOID(INITIATOR_WWNN_NODE.getOid(), index), new SnmpString(wwnn.getValue()));
            }
            try {
                sendPdu(pdu);
            } catch (SnmpException e) {
                throw new MoException(e.getMessage());
            } finally {
                // Runs even when the send failed; if a refresh throws, its exception replaces the
                // one from the send. refreshInitiators stamps with the previous poll's timeticks.
                // refreshAsNecessary then polls again and re-reads any table that has moved since.
                refreshInitiators();
                refreshAsNecessary();
            }
        }
    }

    /**
     * Same pattern as addInitiator for the target table. The row status, service name and
     * description go in one PDU at the index built from the WWPN bytes.
     */
    public void addTarget(AddressId wwpn, String serviceName, String descr)
        throws MoException {
        synchronized (getLockObj()) {
            SrpTarget target = findTarget(wwpn, targets);
            if (target != null) {
                throw new MoException("Target already exists as '" +
                                      target.getDescription() + "'");
            }
            int[] index = createSnmpIndex(wwpn);
            final int ADD_VALUE = 4;
            SnmpPDU pdu = new SnmpPDU((byte) -93,
                                      new Array());
            pdu.addVar(new SnmpOID(TARGET_ROW_STATUS.getOid(), index), new SnmpInt(ADD_VALUE));
            pdu.addVar(new SnmpOID(TARGET_SERVICENAME.getOid(), index), new SnmpString(serviceName));
            pdu.addVar(new SnmpOID(TARGET_DESCRIPTION.getOid(), index), new SnmpString(descr));

            try {
                sendPdu(pdu);
            } catch (SnmpException e) {
                throw new MoException(e.getMessage());
            } finally {
                refreshTargets();
                refreshAsNecessary();
            }
        }
    }

    /**
     * An initiator not in the cached list is ignored without error, unlike removeTarget and
     * removeLun, which throw. An active initiator is refused. Otherwise the row is deleted with
     * DELETE_VALUE, and the model is refreshed only after a successful send.
     */
    public void removeInitiator(SrpInitiator initiator) throws MoException {
        synchronized (getLockObj()) {
            if (!initiators.contains(initiator)) {
                return;
            }
            if (initiator.isActive()) {
                throw new MoException("Cannot remove active initiator");
            }
            int[] index =
                SrpInitiatorImpl.createSnmpIndex(initiator.getGuid(),
                                                 initiator.getExtension());
            final int DELETE_VALUE = 6;
            SnmpPDU pdu = new SnmpPDU((byte) -93,
                                      new Array(1));
            pdu.addVar(new SnmpOID(INITIATOR_ROW_STATUS.getOid(), index), new SnmpInt(DELETE_VALUE));
            try {
                sendPdu(pdu);
                refreshInitiators();
                refreshAsNecessary();
            } catch (SnmpException e) {
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * Changes an initiator's identity by deleting it and creating a new one with the old
     * description, WWNN and WWPN bindings. The nested calls take the same lock again, which Java
     * monitors allow, so the whole exchange runs as one locked step. The old initiator must be
     * inactive and must have a WWNN, since the add form used here requires one.
     */
    public void changeInitiatorId(AddressId oldGuid,
                                  AddressId oldExt,
                                  AddressId newGuid,
                                  AddressId newExt) throws MoException {
        synchronized (getLockObj()) {
            SrpInitiator itr = findInitiator(oldGuid, oldExt, initiators);
            if (itr == null) {
                throw new MoException("Initiator not found: GUID=" +
                                      oldGuid + ", Extension=" + oldExt);
            }
            String descr = itr.getDescription();
            AddressId wwnn = itr.getWwnn();
            PortWwpnBinding[] wwpns = itr.getWwpnBindings();

            removeInitiator(itr);

            addInitiator(newGuid, newExt, descr, wwnn);
            // Looked up again from the refreshed list, so the saved bindings are set on the new
            // object.
            itr = findInitiator(newGuid, newExt, initiators);

            HashMap props = new HashMap(1);
            props.put("wwpnBindings", wwpns);
            itr.setProperties(props);
        }
    }

    /**
     * Unknown targets throw rather than being ignored, and active targets are refused. The row
     * index is the WWPN bytes read as unsigned ints.
     */
    public void removeTarget(SrpTarget target) throws MoException {
        synchronized (getLockObj()) {
            if (!targets.contains(target)) {
                throw new MoException("Unknown target: " + target.getDescription());
            }
            if (target.isActive()) {
                throw new MoException("Cannot remove active target");
            }
            int[] index = createSnmpIndex(target.getWwpn());

            final int DELETE_VALUE = 6;
            SnmpPDU pdu = new SnmpPDU((byte) -93,
                                      new Array(1));
            pdu.addVar(new SnmpOID(TARGET_ROW_STATUS.getOid(), index), new SnmpInt(DELETE_VALUE));
            try {
                sendPdu(pdu);
                refreshTargets();
                refreshAsNecessary();
            } catch (SnmpException e) {
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * The LUN is checked against lunMap by logical id. The delete goes to the LU row status at an
     * index from SnmpUtil.createSnmpIndex. Then LUs, and any other table whose timestamp moved,
     * are refreshed.
     */
    public void removeLun(SrpLun lun) throws MoException {
        synchronized (getLockObj()) {
            if (!lunMap.containsKey(lun.getLogicalId())) {
                throw new MoException("Unknown LUN: " +
                                      lun.getLogicalId().toString());
            }
            if (lun.isActive()) {
                throw new MoException("Cannot remove active LUN");
            }
            final int DELETE_VALUE = 6;

            try {
                int[] index =
                    SnmpUtil.createSnmpIndex(lun.getLogicalId());
                SnmpPDU pdu = new SnmpPDU((byte) -93,
                                          new Array(1));
                MibNode statusNode =
                    MibNode.get("tsSrpLuRowStatus");
                pdu.addVar(new SnmpOID(statusNode.getOid(), index), new SnmpInt(DELETE_VALUE));
                sendPdu(pdu);
                refreshLogicalUnits();
                refreshAsNecessary();
            } catch (SnmpException e) {
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * Restricted ITLs get LUN policy value 1, added ITLs 2 and the others the default LUN policy,
     * each list in its own request. If a request fails, the next is not sent. ITLs are reloaded
     * only if a request succeeded.
     */
    public void modifyItlAccess(Collection toRestrict,
                                Collection toAdd,
                                Collection toRestoreToDefault)
        throws MoException {
        // Set when any of the three sends succeeds. A send that fails throws straight out of the
        // method, skipping the refresh at the end, even if an earlier send in this call took
        // effect.
        boolean modified = false;
        synchronized (getLockObj()) {
            if ((toRestrict != null) && (toRestrict.size() > 0)) {
                SnmpPDU restrictPdu = new SnmpPDU((byte) -93,
                                                  new Array(toRestrict.size()));
                Iterator iter = toRestrict.iterator();
                int access = 1;
                while (iter.hasNext()) {
                    SrpItl curItl = (SrpItl)iter.next();
                    restrictPdu.addVar(
                        createItlAccessModifyVarBind(curItl, access));
                }
                try {
                    sendPdu(restrictPdu);
                    modified = true;
                } catch (SnmpException e) {
                    throw new MoException(e.getMessage());
                }
            }
            if ((toAdd != null) && (toAdd.size() > 0)) {
                SnmpPDU unRestrictPdu = new SnmpPDU((byte) -93,
                                                    new Array(toAdd.size()));
                Iterator iter = toAdd.iterator();
                int access = 2;
                while (iter.hasNext()) {
                    SrpItl curItl = (SrpItl)iter.next();
                    unRestrictPdu.addVar(
                        createItlAccessModifyVarBind(curItl, access));
                }
                try {
                    sendPdu(unRestrictPdu);
                    modified = true;
                } catch (SnmpException e) {
                    throw new MoException(e.getMessage());
                }
            }
            if ((toRestoreToDefault != null) && (toRestoreToDefault.size() > 0)) {
                // The default is encoded from the cached defaultLunPolicy, so it reflects the last
                // globals refresh: with POLICY_RESTRICTED cached this sends 1, otherwise 2.
                SnmpPDU defaultPdu = new SnmpPDU((byte) -93, new Array(toRestoreToDefault.size()));
                for (Iterator iter = toRestoreToDefault.iterator(); iter.hasNext(); ) {
                    defaultPdu.addVar(createItlAccessModifyVarBind((SrpItl)iter.next(),
                                                                   encodePolicyVal(defaultLunPolicy)));
                }
                try {
                    sendPdu(defaultPdu);
                    modified = true;
                } catch (SnmpException e) {
                    throw new MoException(e.getMessage());
                }
            }
            if (modified) {
                refreshItls();
            }
        }
    }

    /**
     * Asks the device to disconnect the ITLs of one gateway slot, then polls the action result
     * once a second while it reads IN_PROGRESS_VAL, for at most 60 reads. The lock is held only
     * around the send, so other calls can proceed during the wait.
     */
    public void disconnectConnection(SrpFcGateway gateway)
            throws MoException {
        final int DISCONNECT_ITL_ACTION = 2;
        final int IN_PROGRESS_VAL = 2;
        final int SUCCESS_VAL = 3;

        int slotId = gateway.getSlotId();

        SnmpPDU pdu = new SnmpPDU((byte) -93,
                                  new Array(2));
        SnmpOID oid = new SnmpOID(SRP_ACTION_ACTION.getOid(), 0);
        SnmpVar var = new SnmpInt(DISCONNECT_ITL_ACTION);
        pdu.addVar(oid, var);

        oid = new SnmpOID(SRP_ACTION_SLOT_ID.getOid(), 0);
        var = new SnmpInt(slotId);
        pdu.addVar(oid, var);

        int result = IN_PROGRESS_VAL;

        try {
            synchronized (getLockObj()) {
                sendPdu(pdu);
            }
            int[] zeroIndex = new int[] {0};
            int i = 0;
            // The loop starts with result set to IN_PROGRESS_VAL so at least one read happens. An
            // interrupt during the sleep ends the wait with a Cancelled exception.
            while ((result == IN_PROGRESS_VAL) && (i < 60)) {
                try {
                    Thread.sleep(1000);
                    result = SnmpUtil.getIntValue("tsSrpActionResult", zeroIndex, session);
                    i++;
                } catch (InterruptedException e) {
                    throw new MoException("Cancelled");
                }
            }
            // Runs whatever the outcome, before a non-success result is turned into an exception.
            refreshAsNecessary();
        } catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }
        // The result indexes the message table. 4 gives "failed", a value still 2 after 60 reads
        // gives "In Progress", and 7 gives "Unknown result: 7".
        if (result != SUCCESS_VAL) {
            String[] resultStrings =
                {"", "None", "In Progress", "success", "failed"};
            String msg = null;
            if (result < resultStrings.length) {
                msg = resultStrings[result];
            } else {
                msg = "Unknown result: " + result;
            }
            throw new MoException(msg);
        }
    }

    /**
     * Targets the LUN policy column of one ITL row, indexed by SrpItlImpl.createSnmpIndex. access
     * is the raw value to send; the callers here pass 1 or 2.
     */
    private SnmpVarBind createItlAccessModifyVarBind(SrpItl itl, int access) {
        SnmpOID oid = null;
        SnmpVar var = null;
        oid = new SnmpOID(ITL_LUN_POLICY.getOid(),
                          SrpItlImpl.createSnmpIndex(itl));
        var = new SnmpInt(access);
        return new SnmpVarBind(oid, var);
    }

    /**
     * Turns the address bytes into an OID index, one sub-identifier per byte. The mask reads each
     * Java byte as unsigned, so a byte of -2 becomes 254 rather than a negative number. Example:
     * {0x10, (byte) 0xFE} gives {16, 254}.
     */
    private int[] createSnmpIndex(AddressId id) {
        byte[] vals = id.getValue();
        int[] index = new int[vals.length];
        for (int i = 0; i < vals.length; i++) {
            index[i] = vals[i] & 0xff;
        }
        return index;
    }

    /**
     * Linear search that needs both GUID and extension to match, since an initiator is identified
     * by the pair. Elements must be SrpInitiatorImpl, or the cast throws.
     */
    protected SrpInitiatorImpl findInitiator(
        AddressId guid, AddressId extension, Collection c) {
        for (Iterator iterator = c.iterator(); iterator.hasNext(); ) {
            SrpInitiatorImpl initiator = (SrpInitiatorImpl)iterator.next();
            if (initiator.getGuid().equals(guid) &&
                initiator.getExtension().equals(extension)) {
                return initiator;
            }
        }
        return null;
    }

    /**
     * Linear search by WWPN in the given collection, which is the old or the new list depending on
     * the caller.
     */
    protected SrpTargetImpl findTarget(AddressId wwpn, Collection c) {
        for (Iterator iterator = c.iterator(); iterator.hasNext(); ) {
            SrpTargetImpl target = (SrpTargetImpl)iterator.next();
            if (target.getWwpn().equals(wwpn)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Bulk-reads the initiator columns and returns the table stored under the first column's name.
     * The expected row count comes from the last poll, or 5 before any poll. A null map yields a
     * null table, which the update step treats as zero rows.
     */
    private SnmpTable retrieveInitiators() throws MoException {
        int numInitiators = 5;
        if (lastPollData != null) {
            numInitiators = lastPollData.numInitiators;
        }

        MibNode startNode =
            MibNode.get("tsSrpInitiatorGuid");
        MibNode endNode =
            MibNode.get("tsSrpInitiatorLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 14,
                                     numInitiators, session);
            HashMap iMap =
                SnmpUtil.mapVars(varList);
            if (iMap == null) {
                return null;
            }
            SnmpTable iTable =
                (SnmpTable)iMap.get("tsSrpInitiatorGuid");
            return iTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving initiators: " +
                                  e.getMessage());
        }
    }

    /**
     * Same as retrieveInitiators for the target table, sized by the polled target count.
     */
    private SnmpTable retrieveTargets() throws MoException {
        int numTargets = 5;
        if (lastPollData != null) {
            numTargets = lastPollData.numTargets;
        }

        MibNode startNode =
            MibNode.get("tsSrpTargetWwpn");
        MibNode endNode =
            MibNode.get("tsSrpTargetLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 12,
                                     numTargets, session);
            HashMap tgtMap =
                SnmpUtil.mapVars(varList);
            if (tgtMap == null) {
                return null;
            }
            SnmpTable tgtTable =
                (SnmpTable)tgtMap.get("tsSrpTargetWwpn");
            return tgtTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving targets: " +
                                  e.getMessage());
        }
    }

    /**
     * Same read pattern for the logical unit table, sized by the polled LU count.
     */
    private SnmpTable retrieveLus() throws MoException {
        int numLus = 5;
        if (lastPollData != null) {
            numLus = lastPollData.numLus;
        }

        MibNode startNode =
            MibNode.get("tsSrpLuLogicalId");
        MibNode endNode =
            MibNode.get("tsSrpLuLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 17,
                                     numLus, session);
            HashMap luMap =
                SnmpUtil.mapVars(varList);
            if (luMap == null) {
                return null;
            }
            SnmpTable luTable =
                (SnmpTable)luMap.get("tsSrpLuLogicalId");
            return luTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving logical units: " +
                                  e.getMessage());
        }
    }

    /**
     * Same read pattern for the ITL table, sized by the polled ITL count.
     */
    protected SnmpTable retrieveITLs() throws MoException {
        int numItls = 5;
        if (lastPollData != null) {
            numItls = lastPollData.numItls;
        }

        MibNode startNode =
            MibNode.get("tsSrpItlGuid");
        MibNode endNode =
            MibNode.get("tsSrpItlLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 23,
                                     numItls, session);
            HashMap itlMap =
                SnmpUtil.mapVars(varList);
            if (itlMap == null) {
                return null;
            }
            SnmpTable itlTable =
                (SnmpTable)itlMap.get("tsSrpItlGuid");
            return itlTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving ITLs: " +
                                  e.getMessage());
        }
    }

    /**
     * Same read pattern for the IT table, sized by the polled IT count.
     */
    protected SnmpTable retrieveITs() throws MoException {
        int numIts = 5;
        if (lastPollData != null) {
            numIts = lastPollData.numIts;
        }

        MibNode startNode =
            MibNode.get("tsSrpItGuid");
        MibNode endNode =
            MibNode.get("tsSrpItLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 10,
                                     numIts, session);
            HashMap itMap =
                SnmpUtil.mapVars(varList);
            if (itMap == null) {
                return null;
            }
            SnmpTable itTable =
                (SnmpTable)itMap.get("tsSrpItGuid");
            return itTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving ITs: " +
                                  e.getMessage());
        }
    }

    /**
     * Same read pattern for the WWPN binding table, sized by the polled binding count.
     */
    private SnmpTable retrieveWwpnBindings() throws MoException {
        int numBindings = 5;
        if (lastPollData != null) {
            numBindings = lastPollData.numBindings;
        }

        MibNode startNode =
            MibNode.get("tsSrpInitiatorWwpnGuid");
        MibNode endNode =
            MibNode.get("tsSrpInitiatorWwpnLastUpdate");

        try {
            List varList =
                SnmpUtil.getBulkVars(startNode, endNode, 6,
                                     numBindings, session);
            HashMap iMap =
                SnmpUtil.mapVars(varList);
            if (iMap == null) {
                return null;
            }
            SnmpTable iTable =
                (SnmpTable)iMap.get("tsSrpInitiatorWwpnGuid");
            return iTable;
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException("Error retrieving initiators WWPN " +
                                  "bindings: " +
                                  e.getMessage());
        }
    }

    /**
     * Clears the pending binding set of every initiator in the list before the binding rows are
     * added.
     */
    private void clearAllPendingWwpnBindings(Collection colInitiators) {
        Iterator iter = colInitiators.iterator();
        while (iter.hasNext()) {
            SrpInitiatorImpl initiator = (SrpInitiatorImpl)iter.next();
            initiator.clearPendingWwpnBindings();
        }
    }

    /**
     * Activates pending bindings on each initiator and collects those reported as changed, without
     * duplicates.
     */
    private void activateAllPendingWwpnBindings(Collection colInitiators,
                                                Collection changedInitiators) {
        Iterator iter = colInitiators.iterator();
        while (iter.hasNext()) {
            SrpInitiatorImpl initiator = (SrpInitiatorImpl)iter.next();
            boolean changed = initiator.activatePendingWwpnBindings();
            if (changed) {
                if (!changedInitiators.contains(initiator)) {
                    changedInitiators.add(initiator);
                }
            }
        }
    }

    /**
     * Only 1 maps to POLICY_RESTRICTED; 2, 0 and any other code count as unrestricted.
     */
    private int decodePolicy(int policyVal) {
        if (policyVal == 1) {
            return POLICY_RESTRICTED;
        } else {
            return POLICY_UNRESTRICTED;
        }
    }

    /**
     * Inverse of decodePolicy for sending: POLICY_RESTRICTED becomes 1 and every other policy 2,
     * so decoding a sent value gives back POLICY_RESTRICTED or POLICY_UNRESTRICTED.
     */
    private int encodePolicyVal(int policy) {
        if (policy == POLICY_RESTRICTED) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Any value other than 1, including 0 and 2, reads as false.
     */
    static boolean toTruthValue(int intVal) {
        return (intVal == 1); // TruthValue::true;
    }

    static int truthValueToInt(boolean b) {
        return (b ? 1 : 2); // TruthValue::true(1), false(2)
    }

    /**
     * Listeners are stored under the SrpChangeListener class key, which every fire method checks
     * for.
     */
    public void addSrpChangeListener(SrpChangeListener listener) {
        listenerList.add(SrpChangeListener.class, listener);
    }

    public void removeSrpChangeListner(SrpChangeListener listener) {
        listenerList.remove(SrpChangeListener.class, listener);
    }

    /**
     * Fires a single changed event for this initiator, but only if it is in the current list.
     */
    protected void initiatorChanged(SrpInitiator initiator) {
        if ((initiator != null) && initiators.contains(initiator)) {
            fireInitiatorsChanged(new SrpInitiator[] {initiator}, CHANGE_CHANGED);
        }

    }

    /**
     * Fires a single changed event for this target, but only if it is in the current list.
     */
    protected void targetChanged(SrpTarget target) {
        if ((target != null) && targets.contains(target)) {
            fireTargetsChanged(new SrpTarget[] {target}, CHANGE_CHANGED);
        }
    }

    /**
     * Notifies every listener with an event carrying no items, walking the listener pairs from the
     * end.
     */
    protected void fireGlobalsChanged() {
        SrpEvent event =
            SrpEvent.createEvent(this, null, null, null, null, null);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                listener.globalsChanged(event);
            }
        }
    }

    /**
     * The gateway array goes in the last createEvent argument. Each listener gets gatewaysAdded,
     * gatewaysRemoved or gatewaysChanged according to changeType.
     */
    protected void fireGatewaysChanged(SrpFcGateway[] gateways, short changeType) {
        SrpEvent event =
            SrpEvent.createEvent(this, null, null, null, null,
                                 gateways);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.gatewaysAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.gatewaysRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.gatewaysChanged(event);
                break;
                }
            }
        }
    }

    /**
     * The ITL array goes in the second createEvent argument, with the other item slots null.
     */
    protected void fireItlsChanged(SrpItl[] itls, short changeType) {
        SrpEvent event =
            SrpEvent.createEvent(this, itls, null, null, null, null);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.itlsAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.itlsRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.itlsChanged(event);
                break;
                }
            }
        }
    }

    /**
     * Uses the seven-argument createEvent, with the IT array in its last slot.
     */
    protected void fireItsChanged(SrpInitiatorTarget[] its, short changeType) {
        SrpEvent event =
            SrpEvent.createEvent(this, null, null, null, null, null, its);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.itsAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.itsRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.itsChanged(event);
                break;
                }
            }
        }
    }

    /**
     * The target array goes in the third createEvent argument.
     */
    protected void fireTargetsChanged(SrpTarget[] targets, short changeType){
            SrpEvent event =
                SrpEvent.createEvent(this, null, targets, null, null, null);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.targetsAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.targetsRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.targetsChanged(event);
                break;
                }
            }
        }
    }

    /**
     * The initiator array goes in the fourth createEvent argument.
     */
    protected void fireInitiatorsChanged(SrpInitiator[] initiators,
                                         short changeType) {
        SrpEvent event =
            SrpEvent.createEvent(this, null, null, initiators, null, null);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.initiatorsAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.initiatorsRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.initiatorsChanged(event);
                break;
                }
            }
        }
    }

    /**
     * The LUN array goes in the fifth createEvent argument.
     */
    protected void fireLunsChanged(SrpLun[] luns, short changeType) {
        SrpEvent event =
            SrpEvent.createEvent(this, null, null, null, luns, null);

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length -2; i >= 0; i-=2) {
            if(listeners[i]==SrpChangeListener.class){
                SrpChangeListener listener =
                    (SrpChangeListener)listeners[i+1];
                switch (changeType) {
                case CHANGE_ADDED:
                    listener.lunsAdded(event);
                break;
                case CHANGE_REMOVED:
                    listener.lunsRemoved(event);
                break;
                case CHANGE_CHANGED:
                    listener.lunsChanged(event);
                break;
                }
            }
        }
    }

    /**
     * Snapshot from one poll. Row counts size the bulk reads, and the last-change timeticks decide
     * which tables refreshAsNecessary re-reads. The fields are private to this nested class, but
     * the manager reads them directly, which Java allows within the enclosing class.
     */
    private static class PollData {

        private long pollTime;
        private long lastInitiatorChange;
        private long lastTargetChange;
        private long lastLuChange;
        private long lastItChange;
        private long lastItlChange;
        private long lastWwpnBindingChange;
        private int numInitiators;
        private int numTargets;
        private int numLus;
        private int numIts;
        private int numItls;
        private int numBindings;
    }

}
