/*
 * Represents one SRP initiator, identified by its GUID and extension, and mirrors its settings to
 * a device over SNMP through the SrpManagerImpl passed in. Getters read fields set by the
 * constructor and by updateValues. setProperties turns each named property into variable bindings
 * indexed by the initiator's GUID and extension bytes, sends them, and then asks the manager to
 * refresh. WWPN bindings live in a map keyed by port id and are replaced as a whole by filling a
 * pending set and then activating it. discoverLuns starts a discovery action on the device and
 * polls its result once a second.
 */
package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpMoStatus;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.util.Array;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SrpInitiatorImpl extends SrpMoImpl implements SrpInitiator {
    /**
     * Compared with the error code of a failed retry in addVarBinds; only this code is ignored
     * there, and any other error is rethrown.
     */
    private static final int DUPLICATE_WWPN_ERROR = 55;

    private AddressId guid;
    private AddressId extension;
    private AddressId wwnn;
    private String description;
    private int credit;
    /**
     * Parsed from the raw status bytes at construction; active is derived from it and is
     * recomputed only when updateValues swaps in a different status.
     */
    private SrpMoStatus status;
    private boolean active = false;
    private AddressId bootTarget;
    private AddressId bootLun;
    private Set wwpnBindings;
    /**
     * Current bindings keyed by InterfacePortId, so one port holds at most one binding and a
     * second put for the same port replaces the first.
     */
    private Map wwpnBindingMap;
    /**
     * Filled between clearPendingWwpnBindings and activatePendingWwpnBindings; activation copies
     * it into wwpnBindingMap but does not empty it.
     */
    private Set pendingWwpnBindings;
    /**
     * Built on first use by getSnmpIndex(); guid and extension are assigned only in the
     * constructor, so the cached array stays in step with them.
     */
    private int[] snmpIndex;


    public SrpInitiatorImpl(SrpManagerImpl manager,
                            AddressId guid,
                            AddressId extension,
                            AddressId wwnn,
                            String description,
                            byte[] statusVal) {
        // Passing null for both boot values makes the full constructor fall back to the
        // SrpInitiator defaults.
        this(manager, guid, extension, wwnn, description, statusVal, null, null);
    }

    public SrpInitiatorImpl(SrpManagerImpl manager,
                            AddressId guid,
                            AddressId extension,
                            AddressId wwnn,
                            String description,
                            byte[] statusVal,
                            AddressId bootTarget,
                            AddressId bootLun) {
        super(manager);
        this.guid = guid;
        this.extension = extension;
        this.wwnn = wwnn;
        this.status = new SrpMoStatus(statusVal);
        this.description = description;
        this.active = status.isActive();

        wwpnBindings = new HashSet();
        wwpnBindingMap = new HashMap();
        pendingWwpnBindings = new HashSet();

        // Null boot values are replaced by the defaults, so bootTarget and bootLun are non-null
        // after construction, which updateValues relies on when it calls equals on them.
        if (bootTarget != null) {
            this.bootTarget = bootTarget;
        } else {
            this.bootTarget = SrpInitiator.DEFAULT_BOOT_TARGET;
        }

        if (bootLun != null) {
            this.bootLun = bootLun;
        } else {
            this.bootLun = SrpInitiator.DEFAULT_BOOT_LUN;
        }
    }


    /**
     * Returns the GUID for this Initiator.
     * @return the GUID for this Initiator.
     */
    public AddressId getGuid() {
        return guid;
    }

    /**
     * Returns the Extension for this Initiator.
     * @return the Extension for this Initiator.
     */
    public AddressId getExtension() {
        return extension;
    }

    /**
     * Returns the WWNN for this Initiator.
     * @return the WWNN for this Initiator.
     */
    public AddressId getWwnn() {
        return wwnn;
    }

    /**
     * Returns the description for this Initiator.
     * @return the description for this Initiator.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the number of outstanding SRP commands that this Initiator
     * is allowed.  Always returns 0.
     * @return the number of outstanding SRP commands that this Initiator
     * is allowed.
     */
    public int getCredit() {
        return credit;
    }


    /**
     * Returns the status for this Initiator.
     * @return the status for this Initiator.
     */
    public SrpMoStatus getStatus() {
        return status;
    }


    /**
     * Returns <CODE>true</CODE> if this Initiator is considered to be
     * active, <CODE>false</CODE> otherwise.
     *
     * @return <CODE>true</CODE> if this Initiator is considered to be
     * active, <CODE>false</CODE> otherwise.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the WWPN bindings for this Initiator.
     * @return the WWPN bindings for this Initiator.
     */
    synchronized public PortWwpnBinding[] getWwpnBindings() {
        // The array is new on each call, but its elements are the stored binding objects; their
        // order follows the HashMap and is not stable.
        Collection bindings = wwpnBindingMap.values();
        PortWwpnBinding[] retVal = new PortWwpnBinding[bindings.size()];
        bindings.toArray(retVal);

        return retVal;
    }


    public AddressId getBootTarget() {
        return bootTarget;
    }


    public AddressId getBootLun() {
        return bootLun;
    }

    //##########################################################################
    // Setters
    //##########################################################################

    public void setWwnn(AddressId wwnn) {

    }


    /**
     * Sets the description for this Initiator.
     * @param descr the new description for this Initiator.
     */
    public void setDescription(String descr) throws MoException {
        setProperty("tsSrpInitiatorDescription", descr);
    }


    /**
     * Sets the Boot Target for this Initiator.
     * @param wwpn the new Boot Target WWPN for this Initiator.
     */
    public void setBootTarget(AddressId wwpn) throws MoException {
        setProperty("tsSrpInitiatorBootupTargetWwpn", wwpn);
    }


    public void setBootLun(AddressId fcLun) throws MoException {
        setProperty("tsSrpInitiatorBootupFcLunId", fcLun);
    }


    /**
     * Copies every current binding into an array and hands it to setProperties as
     * removeWwpnBindings, which adds one row-status remove per binding to a single PDU, sends it
     * and refreshes. With no bindings the array is empty, but the PDU is still sent and the
     * refresh still runs.
     */
    synchronized void removeAllWwpnBindings() throws MoException {
        HashMap propsMap = new HashMap();

        Collection allBindings = wwpnBindingMap.values();
        int numBindings    = allBindings.size();

        PortWwpnBinding[] bindings    = new PortWwpnBinding[numBindings];

        int index = 0;

        Iterator iter = allBindings.iterator();
        while (iter.hasNext()) {
            PortWwpnBinding bind = (PortWwpnBinding)iter.next();

            // Keeps the writes within the array sized from the same collection.
            if (index < numBindings) {
                bindings[index++] = bind;
            }
        }

        propsMap.put("removeWwpnBindings", bindings);

        setProperties(propsMap);
    }


    /**
     * Forces a discover of LUNs associated with this Initiator.
     */
    public void discoverLuns() throws MoException {
        // Writes DISCOVER_ITL_VAL to the initiator action column, then reads the result column.
        // IN_PROGRESS_VAL shares the value 2, but it is only ever compared with results read back,
        // never written.
        final int DISCOVER_ITL_VAL = 2;
        final int IN_PROGRESS_VAL = 2;
        final int SUCCESS_VAL     = 3;

        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(1));
        // The column OID is followed by this initiator's index, one sub-identifier per GUID and
        // extension byte.
        SnmpOID oid = new SnmpOID(SrpManagerImpl.INITIATOR_ACTION.getOid(),
                                  getSnmpIndex());
        SnmpVar var = new SnmpInt(DISCOVER_ITL_VAL);
        pdu.addVar(oid, var);

        // First set it "in progress"
        int result = IN_PROGRESS_VAL;

        try {
            // Kick off discovery
            manager.sendPdu(pdu);

            // Wait up to 60 seconds
            int i = 0;
            // Because result starts as in progress, the first poll comes after a one-second sleep;
            // a device reporting success on the third poll ends the loop after about three seconds
            // with i at 3, and at most 60 polls are made.
            while (result == IN_PROGRESS_VAL && i < 60) {
                try {
                    // Sleep one second
                    Thread.sleep(1000);

                    // Poll for answer
                    result = pollResult();
                    ++i;
                } catch (InterruptedException e) {
                    // An interrupt during the wait aborts with Cancelled and skips the refresh.
                    throw new MoException("Cancelled");
                }
            }

            // Get initiators on discover completion
            manager.refreshInitiators();
            // The refresh runs whether or not discovery succeeded; the result is checked only
            // afterwards.
            manager.refreshAsNecessary();
        } catch (SnmpException e) {
            throw new MoException(e.getMessage());
        }

        // Any final value other than SUCCESS_VAL becomes a MoException, including a result still
        // at 2 after 60 polls, which gives the text in progress.
        if (result != SUCCESS_VAL) {
            throw new MoException(resultToString(result));
        }
    }


    /**
     * Reads the single INITIATOR_RESULT value for this initiator. An empty reply or a non-integer
     * value raises SnmpException, which discoverLuns wraps in MoException.
     */
    protected int pollResult() throws SnmpException {
        MibNode pollNodes[] = {SrpManagerImpl.INITIATOR_RESULT};
        SnmpVar[] vars = manager.getValues(pollNodes, getSnmpIndex());

        if (vars == null || vars.length <= 0)
            throw new SnmpException("Empty poll response.");

        if (!(vars[0] instanceof SnmpInt))
            throw new SnmpException("MIB mismatch");

        return ((SnmpInt) vars[0]).getValue();
    }


    private String resultToString(int result) {
        // Maps result values 1 to 4 to text; any other value, e.g. 7, gives unknown (7).
        switch (result) {
            case 1:
                return "none";
            case 2:
                return "in progress";
            case 3:
                return "success";
            case 4:
                return "failed";
        }

        return "unknown (" + result + ")";
    }


    /**
     * Writes the bindings, as the "wwpnBindings" property does.
     */
    public void updateWwpnBindings(PortWwpnBinding[] bindings) throws MoException {
        setProperty("wwpnBindings", bindings);
    }


    //##########################################################################
    // Updaters
    //##########################################################################

    protected void addWwpnBinding(PortWwpnBinding binding) {
        // Only the local map changes; nothing is sent to the device.
        wwpnBindingMap.put(binding.getPortId(), binding);
    }


    protected void removeWwpnBinding(PortWwpnBinding binding) {
        // Bindings are keyed by port id
        if (binding != null)
            wwpnBindingMap.remove(binding.getPortId());
    }


    protected void clearPendingWwpnBindings() {
        // Needed before a new round of addPendingWwpnBinding calls, because activation leaves the
        // pending set filled and old entries would otherwise be carried over.
        pendingWwpnBindings.clear();
    }


    protected void addPendingWwpnBinding(PortWwpnBinding binding) {
        // Duplicates are collapsed by the HashSet according to PortWwpnBinding's equals.
        pendingWwpnBindings.add(binding);
    }


    protected synchronized boolean activatePendingWwpnBindings() {
        // True when the counts differ or some pending binding is missing from the current values;
        // e.g. current {A,B} and pending {A,C} have equal sizes, but C is missing, so the result
        // is true.
        boolean changed =
                (wwpnBindingMap.size() != pendingWwpnBindings.size()) ||
                        !wwpnBindingMap.values().containsAll(pendingWwpnBindings);

        // The map is rebuilt from scratch, so any binding not in the pending set is dropped. If
        // two pending bindings share a port, the one iterated last stays.
        wwpnBindingMap.clear();

        Iterator iter = pendingWwpnBindings.iterator();
        while (iter.hasNext()) {
            PortWwpnBinding binding = (PortWwpnBinding)iter.next();
            wwpnBindingMap.put(binding.getPortId(), binding);
        }

        return changed;
    }


    //##########################################################################

    public boolean equals(Object o) {
        // Identity depends only on GUID and extension, matching hashCode, so copies that differ in
        // description, status or bindings are still equal.
        if (!(o instanceof SrpInitiatorImpl))
            return false;

        SrpInitiatorImpl other = (SrpInitiatorImpl) o;
        return guid.equals(other.guid) && extension.equals(other.extension);
    }

    public int hashCode() {
        return guid.hashCode() * 31 + extension.hashCode();
    }


    public Object getProperty(String propName) throws MoException {
        // Unlisted names, including removeWwpnBindings, throw; credit and active are returned
        // boxed.
        if (propName.equals("tsSrpInitiatorGuid"))
            return getGuid();
        else if (propName.equals("tsSrpInitiatorExtension"))
            return getExtension();
        else if (propName.equals("tsSrpInitiatorDescription"))
            return getDescription();
        else if (propName.equals("tsSrpInitiatorWwnn"))
            return getWwnn();
        else if (propName.equals("tsSrpInitiatorCredit"))
            return new Integer(getCredit());
        else if (propName.equals("active"))
            return new Boolean(isActive());
        else if (propName.equals("wwpnBindings"))
            return getWwpnBindings();
        else if (propName.equals("tsSrpInitiatorBootupTargetWwpn"))
            return getBootTarget();
        else if (propName.equals("tsSrpInitiatorBootupFcLunId"))
            return getBootLun();
        else
            throw new MoException("Invalid property to get for Initiator: " + propName);
    }

    /**
     * Each entry is turned into varbinds in the map's key order before the shared PDU is sent.
     * wwpnBindings entries are sent at once by addVarBinds, one PDU per binding, so they reach the
     * device before the other properties. Keys addVarBinds does not recognise add nothing. A
     * failed send is printed and rethrown as MoException, and the refresh is skipped.
     */
    public void setProperties(Map props) throws MoException {
        Set keys = props.keySet();
        Iterator iter = keys.iterator();
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(keys.size()));
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object value = props.get(key);
            addVarBinds(pdu, key, value);
        }
        try {
            SrpManagerImpl mgr = getManager();
            mgr.sendPdu(pdu);
            mgr.refreshInitiators();
            mgr.refreshAsNecessary();
        } catch (SnmpException e) {
            e.printStackTrace();
            throw new MoException(e.getMessage());
        }
    }


    public String toString() {
        // Joins GUID and extension with a slash, the same pair that equals compares.
        return guid.toString() + "/" + extension.toString();
    }


    ////////////////////////////////////////////////////
    // Package-visible

    void updateDescription(String newDescr) {
        description = newDescr;
    }

    void updateWwnn(AddressId newWwnn) {
        wwnn = newWwnn;
    }

    /**
     * Copies description, WWNN, status and both boot values from another instance when they
     * differ. It leaves GUID, extension, credit and bindings untouched and returns whether any
     * field changed. active is recomputed only when the status differs.
     */
    boolean updateValues(SrpInitiatorImpl other) {
        boolean changed = false;

        if (!description.equals(other.getDescription())) {
            description = other.getDescription();
            changed = true;
        }

        if (!wwnn.equals(other.getWwnn())) {
            wwnn = other.getWwnn();
            changed = true;
        }

        if (!status.equals(other.getStatus())) {
            status = other.getStatus();
            active = status.isActive();
            changed = true;
        }

        if (!bootTarget.equals(other.getBootTarget())) {
            bootTarget = other.getBootTarget();
            changed = true;
        }

        if (!bootLun.equals(other.getBootLun())) {
            bootLun = other.getBootLun();
            changed = true;
        }

        return changed;
    }


    /**
     * Description, WWNN, wwpnBindings and removeWwpnBindings are checked in one else-if chain, and
     * the two boot values are checked separately. The names are distinct, so at most one branch
     * runs, and an unknown name adds nothing.
     */
    private void addVarBinds(SnmpPDU pdu, String propName, Object value) throws MoException {
        SnmpOID oid = null;
        SnmpVar var = null;

        if (propName.equals("tsSrpInitiatorDescription")) {
            oid = new SnmpOID(SrpManagerImpl.INITIATOR_DESCRIPTION.getOid(),
                              getSnmpIndex());
            var = new SnmpString(value.toString());
            pdu.addVar(oid, var);
        } else if (propName.equals("tsSrpInitiatorWwnn")) {
            oid = new SnmpOID(SrpManagerImpl.INITIATOR_WWNN_NODE.getOid(),
                              getSnmpIndex());
            var = new SnmpString(((AddressId) value).getValue());
            pdu.addVar(oid, var);
        } else if (propName.equals("wwpnBindings")) {
            PortWwpnBinding[] bindings = (PortWwpnBinding[]) value;
            for (int i = 0; i < bindings.length; ++i) {
                // Each binding gets its own PDU, sent at once instead of joining the caller's PDU.
                // Bindings already sent are not undone if a later one fails, and null entries are
                // skipped.
                SnmpPDU bindingPdu =
                        new SnmpPDU((byte) -93, new Array());
                if (bindings[i] != null) {

                    int[] bindingIndex = getBindingIndex(bindings[i]);

                    // For a port not yet in the local map, ADD_VAL goes to the row-status column
                    // ahead of the WWPN in the same PDU. For a port that is already bound, only
                    // the WWPN is overwritten.
                    if (!wwpnBindingMap.containsKey(bindings[i].getPortId())) {
                        // ADD the row if it's not already there
                        final int ADD_VAL = 4;
                        oid = new SnmpOID(SrpManagerImpl.
                                          WWPN_POLICY_ROW_STATUS.getOid(),
                                          bindingIndex);
                        var = new SnmpInt(ADD_VAL);
                        bindingPdu.addVar(oid, var);
                    }
                    oid = new SnmpOID(SrpManagerImpl.WWPN_POLICY_WWPN.getOid(),
                                      bindingIndex);
                    var = new SnmpString(bindings[i].getWwpn().getValue());
                    bindingPdu.addVar(oid, var);

                    // A timeout on the first send triggers exactly one resend. If that resend
                    // fails with DUPLICATE_WWPN_ERROR, the binding counts as set. Any other error,
                    // from either send, reaches the outer catch.
                    try {
                        try {
                            manager.sendPdu(bindingPdu);
                        } catch (SnmpTimeoutException te) {
                            try {
                                // Try once more.
                                manager.sendPdu(bindingPdu);
                            } catch (SnmpException ex) {
                                if (ex.getSnmpErrCode() != DUPLICATE_WWPN_ERROR)
                                    throw ex;
                            }
                        }
                        // The 50 ms pause runs only between bindings, not after the last one; an
                        // interrupt during it is printed and the loop goes on.
                        if ((i + 1) < bindings.length) {
                            // Pause briefly between bindings
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Every failure becomes a MoException naming the WWPN; a timeout adds a
                        // hint to try again.
                        String message = "Cannot set WWPN binding for " +
                                bindings[i].getWwpn() +
                                ": " + e.getMessage();
                        if (e instanceof SnmpTimeoutException)
                            message += "\nThe network may be busy, please try again.";
                        throw new MoException(message);
                    }
                }
            }
        } else if (propName.equals("removeWwpnBindings")) {
            PortWwpnBinding[] bindings = (PortWwpnBinding[]) value;
            // Unlike additions, removals join the caller's PDU, one REMOVE_VAL row-status varbind
            // per binding, so all of them go out in a single send.
            for (int i = 0; i < bindings.length; ++i) {
                pdu.addVar(createRemoveWwpnBindingVarBind(bindings[i]));
            }
        }

        // Boot target and LUN are written as their raw address bytes under this initiator's index.
        if (propName.equals("tsSrpInitiatorBootupTargetWwpn")) {
            AddressId wwpn = (AddressId) value;
            oid = new SnmpOID(SrpManagerImpl.INITIATOR_BOOT_TARGET.getOid(),
                              getSnmpIndex());
            var = new SnmpString(wwpn.getValue());
            pdu.addVar(oid, var);
        }

        if (propName.equals("tsSrpInitiatorBootupFcLunId")) {
            AddressId fcLun = (AddressId) value;
            oid = new SnmpOID(
                    SrpManagerImpl.INITIATOR_BOOT_LUN.getOid(),
                    getSnmpIndex());
            var = new SnmpString(fcLun.getValue());
            pdu.addVar(oid, var);
        }
    }

    /////////////////////////////////////////////////////////////
    // Private

    private SnmpVarBind createRemoveWwpnBindingVarBind(PortWwpnBinding binding) {
        final int REMOVE_VAL = 6;

        SnmpOID oid = new SnmpOID(
                SrpManagerImpl.WWPN_POLICY_ROW_STATUS.getOid(),
                getBindingIndex(binding));
        SnmpVar var = new SnmpInt(REMOVE_VAL);

        return new SnmpVarBind(oid, var);
    }

    private SnmpVarBind createBindingRowStatusVarBind(PortWwpnBinding binding,
                                                      int statusVal) {

        SnmpOID oid = new SnmpOID(
                SrpManagerImpl.WWPN_POLICY_ROW_STATUS.getOid(),
                getBindingIndex(binding));
        SnmpVar var = new SnmpInt(statusVal);

        return new SnmpVarBind(oid, var);
    }


    /**
     * A binding row is indexed by the initiator's GUID and extension bytes followed by one port
     * sub-identifier, so a 10-element initiator index gives an 11-element binding index. The
     * initiator part is rebuilt through the static helper rather than taken from the cached field.
     */
    private int[] getBindingIndex(PortWwpnBinding binding) {
        InterfacePortId portId = binding.getPortId();

        int[] initIndex = getSnmpIndex(this);

        int[] bindingIndex = new int[initIndex.length + 1];
        System.arraycopy(initIndex, 0, bindingIndex, 0, initIndex.length);

        bindingIndex[initIndex.length] = ifIndexVal(portId);

        return bindingIndex;
    }


    private int ifIndexVal(InterfacePortId portId) {
        // Packs the card and port as card times 64 plus port; e.g. card 2, port 5 gives 133.
        // Values stay distinct only while port numbers are below 64.
        return (portId.getCardNum() << 6) + portId.getPortNum();
    }

    private int[] getSnmpIndex() {
        // Computed once and reused for every OID this instance builds.
        if (snmpIndex == null) {
            snmpIndex = createSnmpIndex(getGuid(), getExtension());
        }

        return snmpIndex;
    }

    private static final int[] getSnmpIndex(SrpInitiator initiator) {
        return createSnmpIndex(initiator.getGuid(), initiator.getExtension());
    }



    ////////////////////////////////////////////////////////////////////////////
    // Static factory methods

    /**
     * Creates an SNMP index from the guid and extension passed in.
     */
    protected final static int[] createSnmpIndex(AddressId guid,
                                                 AddressId extension) {
        // Each byte is masked to 0-255, so negative Java bytes become unsigned sub-identifiers;
        // e.g. byte -1 becomes 255. GUID bytes come first, then extension bytes, with no length
        // prefix between them.
        byte[] guidVals = guid.getValue();
        byte[] extVals = extension.getValue();
        int[] index = new int[guidVals.length + extVals.length];

        int i = 0;

        // Construct index from guid and extension
        for (int j = 0; j < guidVals.length; ++j, ++i)
            index[i] = 0x00FF & guidVals[j];

        for (int k = 0; k < extVals.length; ++k, ++i)
            index[i] = 0x00FF & extVals[k];

        return index;
    }
}
