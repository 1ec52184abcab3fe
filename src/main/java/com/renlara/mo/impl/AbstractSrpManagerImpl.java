/*
 * Serves as a base for SRP managers. Each policy getter reads straight from a SrpGlobalPolicies
 * object created in the constructor. Listeners are registered in a Swing EventListenerList, and
 * each fire method builds one SrpEvent and passes it to every registered SrpChangeListener,
 * choosing the callback from a change code. Helpers compute added and removed elements between two
 * collections, and PollData compares snapshots of change stamps, so a subclass can detect changes,
 * work out the difference and then fire the matching event.
 */
package com.renlara.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.SrpChangeListener;
import com.renlara.mo.SrpEvent;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpInitiatorTarget;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpManager;
import com.renlara.mo.SrpTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

public abstract class AbstractSrpManagerImpl implements SrpManager {
    /**
     * These are the change codes the fire methods switch on; any other value creates the event but
     * calls no listener method.
     */
    protected static final short CHANGE_ADDED = 1 ;
    protected static final short CHANGE_REMOVED = 2 ;
    protected static final short CHANGE_CHANGED = 3 ;
    /**
     * Holds alternating (class, listener) pairs; the fire methods read it two slots at a time.
     */
    private EventListenerList listenerList;
    /**
     * Set in the constructor and never reassigned here, so every getter below can dereference it
     * without a null check.
     */
    protected SrpGlobalPolicies globalPolicies = null;

    public AbstractSrpManagerImpl() {
        listenerList = new EventListenerList();
        globalPolicies = creatGlobalPolicies();
    }

    private SrpGlobalPolicies creatGlobalPolicies() {
        return new SrpGlobalPolicies();
    }

    /**
     * Each getter reads the current value from globalPolicies on every call; nothing is cached in
     * this class.
     */
    public boolean isSrpEnabled() {
        return globalPolicies.isSrpEnabled();
    }

    public int getDefaultTgtPortMaskPolicy() {
        return globalPolicies.getDefaultTgtPortMaskPolicy();
    }

    public int getDefaultGatewayPortMaskPolicy() {
        return globalPolicies.getDefaultGatewayPortMaskPolicy();
    }

    public int getDefaultLunPolicy() {
        return globalPolicies.getDefaultLunPolicy();
    }

    public boolean isItlDynPathAffinityEnabled() {
        return globalPolicies.isDefaultItlDynPathAffinity();
    }

    public boolean isItlGatewayPortLoadBalancingEnabled() {
        return globalPolicies.isDefaultItlDynGatewayPortLoadBalancing();
    }

    public boolean isItlStoragePortLoadBalancingEnabled() {
        return globalPolicies.isDefaultItlDynStoragePortLoadBalancing();
    }

    public boolean isItlGatewayPortFailoverEnabled() {
        return globalPolicies.isDefaultItlDynGatewayPortFailover();
    }

    public boolean isItlStoragePortFailoverEnabled() {
        return globalPolicies.isDefaultItlDynStoragePortFailover();
    }

    public int getItlHighMark() {
        return globalPolicies.getDefaultItlHiMark();
    }

    public int getItlMaxRetries() {
        return globalPolicies.getDefaultItlMaxRetry();
    }

    public int getItlMinIoTimeout() {
        return globalPolicies.getDefaultItlMinIoTimeout();
    }

    public boolean isSeqItlDynPathAffinityEnabled() {
        return globalPolicies.isDefaultSeqItlDynPathAffinity();
    }

    public boolean isSeqItlGatewayPortLoadBalancingEnabled() {
        return globalPolicies.isDefaultSeqItlDynGatewayPortLoadBalancing();
    }

    public boolean isSeqItlStoragePortLoadBalancingEnabled() {
        return globalPolicies.isDefaultSeqItlDynStoragePortLoadBalancing();
    }

    public boolean isSeqItlGatewayPortFailoverEnabled() {
        return globalPolicies.isDefaultSeqItlDynGatewayPortFailover();
    }

    public boolean isSeqItlStoragePortFailoverEnabled() {
        return globalPolicies.isDefaultSeqItlDynStoragePortFailover();
    }

    public int getSeqItlHighMark() {
        return globalPolicies.getDefaultSeqItlHiMark();
    }

    public int getSeqItlMaxRetries() {
        return globalPolicies.getDefaultSeqItlMaxRetry();
    }

    public int getSeqItlMinIoTimeout() {
        return globalPolicies.getDefaultSeqItlMinIoTimeout();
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
     * Any MoException from the policy lookup passes straight to the caller.
     */
    public Object getProperty(String propName) throws MoException {
        return globalPolicies.getProperty(propName);
    }

    /**
     * Null entries in the array are skipped, and a repeated name collapses to one key, so {"a",
     * null, "a"} yields a map of size 1. A null array throws NullPointerException at
     * properties.length. The first MoException from getProperty ends the call, and no partial map
     * is returned.
     */
    public Map getProperties(String[] properties) throws MoException {
        Map retMap = new HashMap();
        for (int i=0; i<properties.length; i++) {
            if (properties[i] != null)
                retMap.put(properties[i], getProperty(properties[i]));
        }

        return retMap;
    }


    /**
     * Equality is by equals(), and the order of latest is kept. For example, original [a, b] and
     * latest [b, c] give [c]. A duplicate in latest that is absent from original stays duplicated,
     * because removeAll drops only elements found in original.
     */
    protected Collection getAdded(Collection original, Collection latest){
        Collection added = new ArrayList(latest.size());

        added.addAll(latest);
        added.removeAll(original);

        return added;
    }

    /**
     * Mirrors getAdded: original [a, b] and latest [b, c] give [a], since removeAll drops every
     * occurrence of each element of latest.
     */
    protected Collection getRemoved(Collection original,Collection latest){
        Collection removed = new ArrayList(original.size());

        removed.addAll(original);
        removed.removeAll(latest);

        return removed;
    }

    /**
     * A snapshot of per-category change stamps and counts. The *Changed methods compare only the
     * stamps, never the counts, so a count that moves while its stamp stays the same is not
     * reported. The update* methods copy one category from a newer snapshot, so categories can be
     * taken on at different times.
     */
    public static class PollData {
        public  long pollTime;
        public  long lastInitiatorChange;
        public  long lastTargetChange;
        public  long lastLuChange;
        public  long lastItChange;
        public  long lastItlChange;
        public  long lastWwpnBindingChange;
        public int numInitiators;
        public int numTargets;
        public int numLus;
        public int numIts;
        public int numItls;
        public int numBindings;

        /**
         * Also copies the WWPN binding stamp and count, because initiatorsChanged treats a binding
         * change as an initiator change. Leaving them out would make the same binding change
         * report again on every comparison.
         */
        public void updateInitiatorData(PollData data) {
            lastInitiatorChange = data.lastInitiatorChange;
            numInitiators = data.numInitiators;
            lastWwpnBindingChange = data.lastWwpnBindingChange;
            numBindings = data.numBindings;
        }

        public void updateTargetData(PollData data) {
            lastTargetChange = data.lastTargetChange;
            numTargets = data.numTargets;
        }

        public void updateLuData(PollData data) {
            lastLuChange = data.lastLuChange;
            numLus = data.numLus;
        }

        public void updateItData(PollData data) {
            lastItChange = data.lastItChange;
            numIts = data.numIts;
        }

        public void updateItlData(PollData data) {
            lastItlChange = data.lastItlChange;
            numItls = data.numItls;
        }

        /**
         * True if either the initiator stamp or the WWPN binding stamp differs from data.
         */
        public boolean initiatorsChanged(PollData data) {
            return
            lastInitiatorChange != data.lastInitiatorChange ||
            lastWwpnBindingChange != data.lastWwpnBindingChange;
        }

        public boolean targetsChanged(PollData data) {
            return lastTargetChange != data.lastTargetChange;
        }

        public boolean lusChanged(PollData data) {
            return lastLuChange != data.lastLuChange;
        }

        public boolean itsChanged(PollData data) {
            return lastItChange != data.lastItChange;
        }

        public boolean itlsChanged(PollData data) {
            return lastItlChange != data.lastItlChange;
        }
    }

    /**
     * Only 1 maps to POLICY_RESTRICTED; every other stored value, including 0 and 2, maps to
     * POLICY_UNRESTRICTED.
     */
    public static int decodePolicy(int policyVal){
        return (policyVal == 1)?POLICY_RESTRICTED:POLICY_UNRESTRICTED;
    }
    
    /**
     * The inverse of decodePolicy: POLICY_RESTRICTED gives 1 and any other policy gives 2, so
     * decodePolicy(encodePolicyVal(p)) returns p for both constants.
     */
    public static int encodePolicyVal(int policy){
    	return (policy == POLICY_RESTRICTED)?1:2;
    }
    
    public void addSrpChangeListener(SrpChangeListener listener) {
        // EventListenerList keys each listener by this class, so add and remove must use the same
        // Class object.
        listenerList.add(SrpChangeListener.class, listener);
    }
    
    /**
     * Must pass the same SrpChangeListener.class key that addSrpChangeListener used. Removing a
     * listener that was never added leaves the list unchanged.
     */
    public void removeSrpChangeListner(SrpChangeListener listener) {
        listenerList.remove(SrpChangeListener.class, listener);
    }
    
    /**
     * Wraps the single initiator in a one-element array and reports it as a CHANGE_CHANGED event.
     */
    protected void initiatorChanged(SrpInitiator initiator){
    	fireInitiatorsChanged(new SrpInitiator[] {initiator}, CHANGE_CHANGED);
    }
    
    protected void targetChanged(SrpTarget target){
    	fireTargetsChanged(new SrpTarget[] {target}, CHANGE_CHANGED);
    }
    
    protected void fireGlobalsChanged() {
        // Every payload slot is null, so listeners learn only that the globals changed and must
        // re-read the policies through the getters.
        SrpEvent event = SrpEvent.createEvent(this, null, null, null, null, null);
        // getListenerList returns the array in effect at this moment. With two listeners it has
        // length 4, and the loop visits i = 2 and then i = 0. A listener added or removed during a
        // callback takes effect only from the next fire.
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                 listener.globalsChanged(event);
            }
        }
    }
    
    protected void fireGatewaysChanged(SrpFcGateway[] gateways, short changeType) {
        // Gateways go in the fifth argument of createEvent. Across the fire methods, the slots are
        // ITLs first, targets second, initiators third, LUNs fourth and gateways fifth.
        SrpEvent event = SrpEvent.createEvent(this, null, null, null, null, gateways);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                // One event object is shared by every listener notified in this loop.
                switch(changeType) {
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
    
    protected void fireItlsChanged(SrpItl[] itls, short changeType) {
        // The ITL array goes in the first argument of createEvent, with every other slot null.
        SrpEvent event = SrpEvent.createEvent(this, itls, null, null, null, null);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                switch(changeType) {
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
    
    protected void fireItsChanged(SrpInitiatorTarget[] its, short changeType) {
        // Uses the seven-argument createEvent overload; the initiator-target array is the only
        // non-null payload and goes in the last position.
        SrpEvent event = SrpEvent.createEvent(this, null, null, null, null, null, its);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                switch(changeType) {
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
    
    protected void fireTargetsChanged(SrpTarget[] targets, short changeType) {
        // The target array goes in the second argument of createEvent.
        SrpEvent event = SrpEvent.createEvent(this, null, targets, null, null, null);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                switch(changeType) {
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
    
    protected void fireInitiatorsChanged(SrpInitiator[] initiators, short changeType) {
        // The initiator array goes in the third argument of createEvent.
        SrpEvent event = SrpEvent.createEvent(this, null, null, initiators, null, null);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                switch(changeType) {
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
    
    protected void fireLunsChanged(SrpLun[] luns, short changeType) {
        // The LUN array goes in the fourth argument of createEvent.
        SrpEvent event = SrpEvent.createEvent(this, null, null, null, luns, null);
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]== SrpChangeListener.class) {
                SrpChangeListener listener = (SrpChangeListener) listeners[i+1];
                switch(changeType) {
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
    
}
