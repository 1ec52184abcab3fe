/*
 * Models one SRP initiator row on a chassis, identified by GUID plus extension, and holds the last
 * values read for it. Setter calls and binding changes become XML set blocks that the owning
 * XmlSrpManagerImpl sends, after which the manager refreshes as needed. Plain attributes always go
 * out in one batch, and WWPN binding rows follow in a second one. WWPN bindings are kept one per
 * port in wwpnBindingMap; a pending set can be filled and then swapped in by
 * activatePendingWwpnBindings, which reports whether anything changed. discoverLuns starts an
 * agent-side action and polls the row once a second for its result.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpMoStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Implementation of SrpInitiator backed by XML requests.
 *
 */
public class XmlSrpInitiatorImpl extends XmlSrpMoImpl implements SrpInitiator
{    
	/**
	 * Table name returned by getGroupName, and used as the GET block's group when pollResult reads
	 * this row.
	 */
	private static final String GROUP_NAME  = "tsSrpInitiatorTable";
	/**
	 * Key columns returned by getIndexAttrs; these are the same two fields that equals and
	 * hashCode compare.
	 */
	private static final String[] INDEX_ATTRS = {
		"tsSrpInitiatorGuid",
		"tsSrpInitiatorExtension",
	};
	private static final String ROW_STATUS_PROP = "tsSrpInitiatorRowStatus";
	/**
	 * Writable columns returned by getRwAttrs; the boot target and boot LUN setters write two of
	 * these names.
	 */
	private static final String[] RW_PROPS = {
		"tsSrpInitiatorDescription",
		"tsSrpInitiatorWwnn",
		"tsSrpInitiatorBootupTargetWwpn",
		"tsSrpInitiatorBootupFcLunId",
	};

	/**
	 * Value written to tsSrpInitiatorAction by createAddRequests when automatic binding is
	 * requested.
	 */
	private static final int AUTO_BIND_VAL = 4;
	
	private AddressId guid;
	private AddressId extension;
	private AddressId wwnn;
	private String description;
	private int credit;
	private SrpMoStatus status;
	private boolean active = false;
	private AddressId bootTarget;
	private AddressId bootLun;
	private Set wwpnBindings;

        // Port to Wwpn Binding map.
        private Map wwpnBindingMap;

        // Pending Wwpn Bindings, applied by activatePendingWwpnBindings.
        private Set pendingWwpnBindings;

	public XmlSrpInitiatorImpl (
        XmlSrpManagerImpl manager,
		AddressId guid, AddressId extension, AddressId wwnn,
		String description)
	{
	    this (manager, guid, extension, wwnn, description, null, null, null);
	}

	public XmlSrpInitiatorImpl (
        XmlSrpManagerImpl manager,
		AddressId guid, AddressId extension, AddressId wwnn,
		String description, byte[] statusVal)
	{
	    this (manager, guid, extension, wwnn, description, statusVal, null, null);
	}

        /**
         * Creates Instance of Initiator.
         */
	public XmlSrpInitiatorImpl (
        XmlSrpManagerImpl manager,
		AddressId guid, AddressId extension, AddressId wwnn,
		String description, byte[] statusVal, AddressId bootTarget,
		AddressId bootLun)
	{
		// Each instance starts with its own empty binding map and pending set, so a freshly built
		// initiator reports no bindings until some are added.
		super (manager);
		this.guid        = guid;
		this.extension   = extension;
		this.wwnn        = wwnn;
		this.description = description;
		this.wwpnBindings = new HashSet ();
		wwpnBindingMap = new HashMap ();
		pendingWwpnBindings = new HashSet ();

		// With no status bytes the default SrpMoStatus is used, and active is always derived from
		// whichever status is chosen.
		if (statusVal != null) {
			status = new SrpMoStatus (statusVal);
		} else {
			status = new SrpMoStatus ();
		}
		active = status.isActive ();
		// Missing boot values fall back to the interface defaults, so bootTarget and bootLun are
		// never null after construction, which the equals calls in updateValues depend on.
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

	public AddressId getGuid ()
	{
		return guid;
	}
	
	public AddressId getExtension ()
	{
		return extension;
	}

	public AddressId getWwnn ()
	{
		return wwnn;
	}
	
	public String getDescription ()
	{
		return description;
	}

	public int getCredit ()
	{
		return credit;
	}

	public SrpMoStatus getStatus ()
	{
		return status;
	}

	public boolean isActive ()
	{
		return active;
	}

	public synchronized PortWwpnBinding[] getWwpnBindings ()
	{
		// Snapshot of the map values, taken under the instance lock, so callers get one binding
		// per port and can't change the map through the array.
		Collection bindings = wwpnBindingMap.values ();
		PortWwpnBinding[] retVal = new PortWwpnBinding [bindings.size ()];
		bindings.toArray (retVal);
		return retVal;
	}

	public AddressId getBootTarget ()
	{
		return bootTarget;
	}

	
	public AddressId getBootLun ()
	{
		return bootLun;
	}

	public void setWwnn (AddressId wwnn)
	{
        // This is a read-only property.
	}

	public void setDescription (String descr) throws MoException
	{
        setProperty ("tsSrpInitiatorDescription", descr);
	}

	public void setBootTarget (AddressId wwpn) throws MoException
	{
        setProperty ("tsSrpInitiatorBootupTargetWwpn", wwpn);
	}

	
	public void setBootLun (AddressId fcLun) throws MoException
	{
        setProperty ("tsSrpInitiatorBootupFcLunId", fcLun);
	}

        /**
         * Removes all Wwpn Bindings for this Initiator.
         */
        synchronized void removeAllWwpnBindings()  throws MoException {
            // Copies every current binding into an array and sends them all as destroy requests
            // through setProperties; wwpnBindingMap itself is not changed here.
            HashMap propsMap = new HashMap();
            Collection allBindings = wwpnBindingMap.values();
            int numBindings = allBindings.size();
            PortWwpnBinding[] bindings = new PortWwpnBinding[numBindings];
            int index = 0;
            Iterator iter = allBindings.iterator();
            while (iter.hasNext()) {
                PortWwpnBinding bind = (PortWwpnBinding) iter.next();
                // Guard keeps the copy within the array sized before the loop.
                if (index < numBindings)
                    bindings[index++] =  bind;
            }

            propsMap.put ("removeWwpnBindings", bindings );
            setProperties(propsMap);
        }

        public void discoverLuns () throws MoException
        {
            // Local codes: action 2 starts discovery, and results 2 and 3 mean in progress and
            // success, matching resultToString.
            int DISCOVER_ITL_VAL = 2;
            int IN_PROGRESS_VAL  = 2;
            int SUCCESS_VAL      = 3;
            
            TsXmlRequest req     = new TsXmlRequest ();
            TsSetBlock setBlk    = createSetBlock ();
            
            setBlk.addFieldValue ("tsSrpInitiatorAction", String.valueOf (DISCOVER_ITL_VAL));
            req.addSetBlock (setBlk);

            // Starting at in-progress makes the loop below run at least once, so the first poll
            // comes one second after the request is sent.
            int result = IN_PROGRESS_VAL;
            
            getManager ().processRequest (req, new MoSaxHandler ());
            
            // wait for result
            int i = 0;
            
            // Polls once a second for at most 60 tries; for example, if the agent reports 3 on the
            // fifth poll the loop ends after about five seconds, while a result still at 2 after
            // 60 polls ends the loop and the method throws "in progress".
            while (result == IN_PROGRESS_VAL && i < 60) {
                try {
                    Thread.sleep (1000);
                } catch (InterruptedException e) {
                    // An interrupt aborts the wait at once and skips the refresh below.
                    throw new MoException ("Cancelled");
                }
                
                result = pollResult ();
                
                i++;
            }
            
            // Refresh runs whether discovery succeeded or not, before any failure is thrown.
            getManager ().refreshAsNecessary ();
            
            if (result != SUCCESS_VAL) {
                throw new MoException (resultToString (result));
            }
        }
        
        protected int pollResult () throws MoException
        {
            try {
                TsXmlRequest req = new TsXmlRequest ();
                // Reads this initiator's row back; initRequest fills in the row selection, and the
                // handler captures the tsSrpInitiatorResult element.
                TsGetBlock getReq = new TsGetBlock (getGroupName ());
                initRequest (getReq);
                req.addGetBlock (getReq);
                
                InitiatorActionHandler handler = new InitiatorActionHandler ();
                
                manager.processRequest (req, handler);
                
                // If the reply has no result element the handler keeps 0, which ends the
                // discoverLuns loop and is reported as "unknown (0)".
                return handler.getResult ();
            } catch (Exception e) {
                // Any failure, including an MoException from the manager, is rethrown as a new
                // MoException carrying only the message.
                e.printStackTrace ();
                throw new MoException (e.getMessage ());
            }
        }
        
        private String resultToString (int result)
        {
            switch (result) {
            case 1: return "none";
            case 2: return "in progress";
            case 3: return "success";
            case 4: return "failed";
            default: return "unknown (" + result + ")";
            }
        }
        
        public void updateWwpnBindings (PortWwpnBinding[] bindings) throws MoException
        {
            // The key is one of the two that createWwpnReqs reads to build binding-row requests.
            setProperty ("wwpnBindings", bindings); // this is handled specially
        }
            
        public void removeWwpnBindings (PortWwpnBinding[] bindings) throws MoException
        {
            setProperty ("removeWwpnBindings", bindings); // this is handled specially
        }
            
        protected void addWwpnBinding (PortWwpnBinding binding)
        {
            // Keyed by port, so a second binding for the same port replaces the first.
            wwpnBindingMap.put (binding.getPortId (), binding);
        }

        protected void removeWwpnBinding (PortWwpnBinding binding) {
            // Removes whatever binding sits on the port, whatever its WWPN.
            wwpnBindingMap.remove (binding.getPortId ());
        }

        protected void clearPendingWwpnBindings () {
            pendingWwpnBindings.clear();
        }

        protected void addPendingWwpnBinding (PortWwpnBinding binding) {
            pendingWwpnBindings.add (binding);
        }

        
        // Returns true if wwpnBindings have changed post activation.
        protected synchronized boolean activatePendingWwpnBindings () {
            // Changed when the counts differ or any pending binding is missing from the current
            // values; for example, two current bindings against one pending binding differ in size
            // and return true.
            boolean changed = 
		wwpnBindingMap.size() != pendingWwpnBindings.size() ||
		!wwpnBindingMap.values().containsAll(pendingWwpnBindings);
            // The pending set is not cleared here, so clearPendingWwpnBindings must empty it
            // before a new round is gathered, or old entries carry over; two pending bindings on
            // one port leave only one in the map.
            wwpnBindingMap.clear();
            Iterator iter = pendingWwpnBindings.iterator();
            while(iter.hasNext()) {
                PortWwpnBinding binding = (PortWwpnBinding) iter.next();
                wwpnBindingMap.put(binding.getPortId(), binding);
            }
            return changed;
        }

	public String toString ()
	{
		return (guid.toString() + "/" + extension.toString ());
	}

	void updateDescription (String newDescr)
	{
		description = newDescr;
	}

	void updateWwnn (AddressId newWwnn)
	{
		wwnn = newWwnn;
	}

	/**
	 * Updates all the values of this initiator based on another object.
	 * @return true if any value changed
	 */
	boolean updateValues (XmlSrpInitiatorImpl other)
	{
		// Copies each differing field from the other instance and reports whether any changed;
		// credit and the WWPN bindings are not compared or copied.
		boolean changed = false;
		
		if (!description.equals (other.getDescription ())) {
			description = other.getDescription ();
			changed = true;
		}
		
		if (!wwnn.equals (other.getWwnn ())) {
			wwnn = other.getWwnn ();
			changed = true;
		}

		if (!status.equals (other.getStatus ())) {
			status = other.getStatus ();
			// active is recomputed whenever the status is replaced, keeping it equal to
			// status.isActive().
			active = status.isActive ();
			changed = true;
		}

		if (!bootTarget.equals (other.getBootTarget ())) {
		    bootTarget = other.getBootTarget ();
		    changed = true;
		}

		if (!bootLun.equals (other.getBootLun ())) {
		    bootLun = other.getBootLun ();
		    changed = true;
		}

		return changed;
	}
	
	public boolean equals (Object o)
	{
		if (!(o instanceof XmlSrpInitiatorImpl)) return false;

		XmlSrpInitiatorImpl other = (XmlSrpInitiatorImpl)o;
		
		// Identity is guid plus extension only, matching INDEX_ATTRS; hashCode follows it.
		return guid.equals (other.guid) && extension.equals (other.extension);		
	}
	
	public int hashCode ()
	{
		return guid.hashCode () * 31 + extension.hashCode ();
	}
	
	public Object getProperty (String propName) throws MoException
	{
		// Besides the MIB column names, the pseudo-names "active" and "wwpnBindings" are accepted;
		// any other name throws.
		if (propName.equals ("tsSrpInitiatorGuid")) {
			return getGuid ();
		} else if (propName.equals ("tsSrpInitiatorExtension")) {
			return getExtension ();
		} else if (propName.equals ("tsSrpInitiatorDescription")) {
			return getDescription ();			
		} else if (propName.equals ("tsSrpInitiatorWwnn")) {
			return getWwnn ();
		} else if (propName.equals ("tsSrpInitiatorCredit")) {
			return new Integer (getCredit ());
		} else if (propName.equals ("active")) {
			return new Boolean (isActive ());
		} else if (propName.equals ("wwpnBindings")) {
			return getWwpnBindings ();
		} else if (propName.equals ("tsSrpInitiatorBootupTargetWwpn")) {
			return getBootTarget ();
		} else if (propName.equals ("tsSrpInitiatorBootupFcLunId")) {
			return getBootLun ();
		} 
		
		throw new MoException ("Invalid property to get for Initiator: " + propName);
	}
	
	public void setProperties  (Map props) throws MoException
	{
		// Plain attribute sets are sent first, and binding-row requests follow in a separate
		// batch, so the initiator row is updated before its WWPN rows are touched.
		List setBlks = createSetBlocks (props);

		XmlSrpManagerImpl mgr = getManager ();
		mgr.processSets (setBlks);

		setBlks = createWwpnReqs (props);

		mgr.processSets (setBlks);

		// One refresh after both batches rather than after each.
		mgr.refreshAsNecessary ();
	}

	/**
	 * @param autobind if true, request automatic binding when added
	 */
	public List createAddRequests (boolean autobind)
	{
		// Builds a single create block with the description, WWNN and boot parameters; bindings
		// aren't included and have to be added afterwards.
		TsSetBlock setBlk = createSetBlock ();
	   	setBlk.addFieldValue ("tsSrpInitiatorDescription", getDescription ());
		setBlk.addFieldValue ("tsSrpInitiatorWwnn", getWwnn ());
		if (autobind) {
			// The action column is only sent when autobind is true, so its absence leaves the
			// agent's default action.
			setBlk.addFieldValue ("tsSrpInitiatorAction", new Integer (AUTO_BIND_VAL));
		}
		setBlk.addFieldValue ("tsSrpInitiatorRowStatus", "create");
		// Add the initiator boot parameters

		setBlk.addFieldValue("tsSrpInitiatorBootupTargetWwpn", getBootTarget());
		setBlk.addFieldValue("tsSrpInitiatorBootupFcLunId", getBootLun());

		ArrayList reqs = new ArrayList (1);
		reqs.add (setBlk);

		return reqs;
	}


	public List createRemoveRequests ()
	{
		// One block that destroys the whole initiator row.
		TsSetBlock setBlk = createSetBlock ();
		setBlk.addFieldValue ("tsSrpInitiatorRowStatus", "destroy");

		ArrayList reqs = new ArrayList (1);
		reqs.add (setBlk);

		return reqs;
	}

	/**
	 * Creates set reqs for the wwpn bindings
	 */
	private List createWwpnReqs (Map props)
	{
		// Update requests come first, then removals, and null entries in either array are skipped.
		ArrayList reqs = new ArrayList ();

		Object value = props.get ("wwpnBindings");
		
		if (value != null) {
			PortWwpnBinding[] bindings = (PortWwpnBinding[])value;

			for (int i = 0; i < bindings.length; i++) {
				if (bindings[i] != null) {
					String action = null;
					// A binding for a port already in the map gets no row status, so it only
					// rewrites that row's WWPN; a new port gets "create". For example, with port 1
					// bound, bindings for ports 1 and 2 yield one plain block and one create
					// block.
					if (!wwpnBindingMap.containsKey(bindings[i].getPortId())) {
						action = "create";
					}
					reqs.add (createBindingRequest (bindings[i], action));
				}
			}
		}

		value = props.get ("removeWwpnBindings");

		if (value != null) {
			PortWwpnBinding[] bindings = (PortWwpnBinding[])value;

			for (int i = 0; i < bindings.length; i++) {
				if (bindings[i] != null) {
					reqs.add (createBindingRequest (bindings[i], "destroy"));
				}
			}
		}

		return reqs;
    }

    private TsSetBlock createBindingRequest (PortWwpnBinding binding, Object action)
    {
        // A binding row is addressed by initiator GUID, extension and the port's ifIndex, with the
        // WWPN as its value.
        TsSetBlock setBlk = new TsSetBlock ("tsSrpInitiatorWwpnTable");
					
        setBlk.addFieldValue ("tsSrpInitiatorWwpnGuid", getGuid ());
        setBlk.addFieldValue ("tsSrpInitiatorWwpnExtension", getExtension ());
        setBlk.addFieldValue ("tsSrpInitiatorWwpnIfIndex", 
				      new Integer (binding.getPortId ().getIfIndex ()));
        setBlk.addFieldValue ("tsSrpInitiatorWwpnWwpn",   binding.getWwpn ());

        if (action != null) {
            // Could be null if just referencing
            setBlk.addFieldValue ("tsSrpInitiatorWwpnRowStatus", action);
	}
			
        return setBlk;
    }
	
	protected String getGroupName ()
	{
		return GROUP_NAME;
	}
    	
	protected String[] getIndexAttrs ()
	{
		return INDEX_ATTRS;
	}

	protected String[] getRwAttrs ()
	{
		return RW_PROPS;
	}
	
	
	/**
	 * Handles on-demand initiator actions
	 */
	static class InitiatorActionHandler extends MoSaxHandler
	{
		/**
		 * Both values stay 0 unless the reply contains the matching element; pollResult reads only
		 * result.
		 */
		int action = 0;
		int result = 0;

		public int getAction ()
		{
			return action;
		}
		
		public int getResult ()
		{
			return result;
		}

		public void endElement (String uri, String localName, String qName) throws SAXException
		{
			// The base handler runs first, then getIntContents reads the element's text as an
			// integer.
			super.endElement (uri, localName, qName);
			
			if ("tsSrpInitiatorAction".equals (qName)) {
				action = getIntContents ();
			}
			
			if ("tsSrpInitiatorResult".equals (qName)) {
				result = getIntContents ();
			}
		}
	}
}
