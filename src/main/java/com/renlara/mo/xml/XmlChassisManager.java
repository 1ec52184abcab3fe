/*
 * Builds a chassis manager that reads and writes a device's system, card and interface-port data
 * through an XML request client and caches the results. A static factory first fetches the system
 * group and picks a concrete subclass from the reported object id. The constructor then creates
 * the slot layout and runs a full refresh, which sends get requests whose replies SAX handlers
 * parse into a GeneralProperties snapshot and into card and port lists. Each refresh merges new
 * cards and ports into the cached ones by slot id and ifIndex, so existing objects are updated in
 * place. Property writes are batched into system-group set blocks and followed by another refresh.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpManager;
import com.renlara.mo.TsAuthentication;
import com.renlara.mo.TsBridgingManager;
import com.renlara.mo.TsChasCard;
import com.renlara.mo.TsChasCardComparator;
import com.renlara.mo.TsChasSlot;
import com.renlara.mo.TsChasSlotImpl;
import com.renlara.mo.TsChassisManager;
import com.renlara.mo.TsInterfacePort;
import com.renlara.mo.TsInterfacePortComparator;
import com.renlara.mo.impl.AbstractPropMo;
import com.renlara.subnet.FabricManager;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Subclasses supply getSrpManager and getBridgingManager and may override createChassisSlots.
 * Getters read the cached snapshot and lists, so their values are only as current as the last
 * refresh.
 */
public abstract class XmlChassisManager extends AbstractPropMo implements
        TsChassisManager {

    private final static Log LOG = LogFactory
            .getLog(XmlChassisManager.class);

    /**
     * Query group used both to identify the chassis type in createManager and as the group of
     * every set block built in setProperties.
     */
    private final static String SYS_GROUP = "system";

    private final static String SYS_OID_TS360 = "1.3.6.1.4.1.6203.3";

    private final static String SYS_OID_TS90 = "1.3.6.1.4.1.6203.4";

    private final static String SYS_OID_TS120 = "1.3.6.1.4.1.6203.5";

    private final static String SYS_OID_TS270 = "1.3.6.1.4.1.6203.6";
    
    private final static String SYS_OID_TCA_EN = "1.3.6.1.4.1.6203.10";
    
    private final static String SYS_OID_TCA_FC = "1.3.6.1.4.1.6203.11";
    
    private final static String SYS_OID_TCA_EN6 = "1.3.6.1.4.1.6203.12";
    
    private final static String SYS_OID_TCA_FC4 = "1.3.6.1.4.1.6203.13";
    
    private final static String SYS_OID_IBM_BC = "1.3.6.1.4.1.6203.14";

    /**
     * The only keys setProperties will write. Their array order is the order in which values are
     * packed into set blocks, and any other key in the map is ignored.
     */
    private final static String[] RW_PROPS = { "sysContact", "sysName",
            "sysLocation" };

    /**
     * Client used for every get and set; obtained once in the constructor.
     */
    TsXmlClient xmlClient;

    /**
     * Replaced only when a refresh returns different values; see updateGeneralProps.
     */
    GeneralProperties generalProps;

    /**
     * Cached cards, kept sorted by TsChasCardComparator. The field is swapped to a new list on
     * each refresh, so a collection returned earlier by getCards keeps its old contents.
     */
    List chassCards;

    /**
     * Cached ports, sorted by TsInterfacePortComparator and swapped to a new list on each refresh,
     * like the card list.
     */
    List ifcPorts;

    /**
     * Built once by createChassisSlots in the constructor and never reassigned.
     */
    List slots;

    /**
     * Assigned after the constructor's first refresh, so it is still null while that refresh runs.
     */
    FabricManager fabricMgr;

    /**
     * Sends one request for the system group with a fresh handler and dispatches on the reported
     * sysObjectID. Four of the id constants map to concrete subclasses. Any other value, including
     * null when the reply lacked the element, raises MoException. Request errors are logged and
     * rethrown. The chosen subclass's constructor fetches the system group again as part of its
     * full refresh.
     */
    protected static XmlChassisManager createManager(XmlMOFactory fact,
            InetAddress addr, TsAuthentication auth) throws MoException {
        // Get system MIB info
    	TsXmlClient xmlClient = fact.getXmlClient(addr, auth);

    	TsXmlRequest req = new TsXmlRequest();
        req.addGetBlock(new TsGetBlock(SYS_GROUP));
        GeneralPropertiesSaxHandler handler = null;
        try {
        	handler = new GeneralPropertiesSaxHandler();
            xmlClient.executeRequest(req, handler);
        } catch (MoException ex) {
            LOG.error("Error retrieving chassis system properties: "
                    + ex.getMessage());
            throw ex;
        }
        String sysOid = handler.getGeneralProps().getSysObjId();
        if (SYS_OID_TS90.equals(sysOid)) {
            return new Ts90ChassisManager(fact, addr, auth);
        } else if (SYS_OID_TS360.equals(sysOid)) {
            return new Ts360ChassisManager(fact, addr, auth);
        } else if (SYS_OID_TS120.equals(sysOid)) {
            return new Ts120ChassisManager(fact, addr, auth);
        } else if(SYS_OID_TS270.equals(sysOid)) {
            return new Ts270ChassisManager(fact, addr, auth);
        } else
            throw new MoException("Unsupported Chassis type: " + sysOid);
    }

    /**
     * Order matters here. The card and port lists must exist before refresh, because the update
     * methods read their current contents. createChassisSlots runs inside this superclass
     * constructor, so an override cannot rely on fields that are initialised in the subclass.
     */
    protected XmlChassisManager(XmlMOFactory fact, InetAddress addr,
            TsAuthentication auth) throws MoException {
    	xmlClient = fact.getXmlClient(addr, auth);
        chassCards = new ArrayList();
        ifcPorts = new ArrayList();
        slots = createChassisSlots();
        // Full refresh; any MoException from it aborts construction.
        refresh();
        fabricMgr = fact.getFabricManager(addr,auth);
    }

    /**
     * Returning this makes the monitor the same one used by synchronized methods on this object.
     * In this class only isChassisAlive and setAuthentication lock on it; refreshes and property
     * writes do not.
     */
    public Object getLockObj() {
        return this;
    }

    // TsChassisManager methods.

    public String getSystemName() {
        return generalProps.getSysName();
    }

    public String getSystemDescription() {
        return generalProps.getSysDescr();
    }

    public String getSysObjectId() {
        return generalProps.getSysObjId();
    }

    public String getSystemLocation() {
        return generalProps.getSysLocation();
    }

    public Date getLastBoot() {
        return generalProps.getSysUpTime();
    }

    /**
     * Gives 0 if the reply lacked tsSysGlobalLastChange, since the long field defaults to 0.
     */
    public long getLastChange() {
        return generalProps.getLastChange();
    }

    public long getLastConfigSave() {
        return generalProps.getLastConfigSave();
    }

    public String getSupportContact() {
        return generalProps.getSysContact();
    }

    public boolean supportsIoModules() {
        return false;
    }
    
    
    public boolean isChassisAlive()
    {
        // Holds the shared monitor so the liveness check cannot overlap a setAuthentication call.
        synchronized (getLockObj()) {
            return xmlClient.isConnectionAlive();
        }
    }

    /**
     * Passes the same name that setProperties recognises and that the snapshot uses as its map
     * key.
     */
    public void setSystemName(String name) throws MoException {
        setProperty("sysName", name);
    }

    public void setSystemLocation(String loc) throws MoException {
        setProperty("sysLocation", loc);
    }

    public void setSupportContact(String contact) throws MoException {
        setProperty("sysContact", contact);
    }

    public String getSerialNumber() {
        return generalProps.getSerial();
    }

    public String getPcaSerialNumber() {
        return generalProps.getPcaSerial();
    }

    public String getPcaAssemblyNumber() {
        return generalProps.getPcaAssembly();
    }

    public String getFruNumber() {
        return generalProps.getFruNum();
    }

    public AddressId getBaseMacAddress() {
        return generalProps.getBaseMac();
    }

    public String getChassisId() {
        return generalProps.getChassisId();
    }

    public String getChassisGuid() {
        return generalProps.getChassisGuid();
    }

    /**
     * Returns null rather than an empty collection, so callers must check for null; fans, sensors
     * and management ports behave the same way.
     */
    public Collection getPowerSupplies() {
        return null;
    }

    public Collection getFans() {
        return null;
    }

    public Collection getSensors() {
        return null;
    }

    public Collection getManagementPorts() {
        return null;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this manager's slots.
     */
    public Collection getSlots() throws MoException {
        return slots;
    }

    /**
     * Linear scan by slot id that returns null when no slot matches. With the default layout only
     * id 1 is found.
     */
    public TsChasSlot getSlot(int slotId) throws MoException {
        Iterator slotIter = slots.iterator();
        while (slotIter.hasNext()) {
            TsChasSlot slot = (TsChasSlot) slotIter.next();
            if (slot.getSlotId() == slotId)
                return slot;
        }
        return null;
    }

    public Collection getCards() throws MoException {
        return chassCards;
    }

    /**
     * Returns the first card whose slot id matches, or null, so an empty slot gives null.
     */
    public TsChasCard getCard(int slotId) throws MoException {
        Iterator cardIter = chassCards.iterator();
        while (cardIter.hasNext()) {
            TsChasCard card = (TsChasCard) cardIter.next();
            if (card.getSlotId() == slotId)
                return card;
        }
        return null;
    }

    public Collection getInterfacePorts() throws MoException {
        return ifcPorts;
    }

    /**
     * Overload that finds one port by ifIndex through findPort and returns null when none matches.
     */
    public TsInterfacePort getInterfacePorts(int ifIndex) throws MoException {
        return findPort(getInterfacePorts(), ifIndex);
    }

    private TsInterfacePort findPort(Collection col, int ifIndex) {
        Iterator portIter = col.iterator();
        while (portIter.hasNext()) {
            TsInterfacePort p = (TsInterfacePort) portIter.next();
            if (p.getIfIndex() == ifIndex)
                return p;
        }
        return null;
    }

    public abstract SrpManager getSrpManager() throws MoException;

    public abstract TsBridgingManager getBridgingManager() throws MoException;

    public FabricManager getFabricManager() throws MoException {
    	return fabricMgr;
    }

    /**
     * Looks the name up in the snapshot's map. The map is keyed by XML element names such as
     * sysObjectID or tsDevBackplaneChassisId, not by getter names, and unknown names give null.
     */
    public Object getProperty(String propName) throws MoException {
        return generalProps.getPropety(propName);
    }

    /**
     * Packs each non-null value among the RW_PROPS keys into system-group set blocks, starting a
     * new block whenever the current one reports it is full, then sends all blocks and refreshes.
     * For example, if a block accepted two values and all three keys were given, sysContact and
     * sysName would go in the first block and sysLocation in a second. Null values and other keys
     * are skipped.
     */
    public void setProperties(Map props) throws MoException {
        // Break the property names into groups based on the query group that
        // contains them.
        ArrayList setBlks = new ArrayList();
        TsSetBlock blk = new TsSetBlock(SYS_GROUP);
        for (int i = 0; i < RW_PROPS.length; i++) {
            Object val = props.get(RW_PROPS[i]);
            if (val != null) {
                if (!blk.moreValuesAllowed()) {
                    setBlks.add(blk);
                    blk = new TsSetBlock(SYS_GROUP);
                }
                blk.addFieldValue(RW_PROPS[i], val);
            }
        }
        // The last block is added only when it holds values, so a map with no usable entries
        // passes an empty block list to executeSets.
        if (blk.getFieldValues().size() > 0)
            setBlks.add(blk);

        // execute queries.
        xmlClient.executeSets(setBlks);
        // Runs a full refresh, not only the general properties, so the caches reflect what the
        // device now reports.
        refresh();
    }

    public void refresh() throws MoException {
        refreshAll();
    }

    /**
     * Refreshes general properties first, then ports, then cards. An exception in one step skips
     * the later ones and leaves their caches as they were.
     */
    public void refreshAll() throws MoException {
        refreshGeneral();
        refreshIfcPorts();
        refreshChassCards();
    }

    /**
     * The default layout is a single slot, slot 1, a controller slot.
     */
    protected List createChassisSlots() {
        ArrayList slots = new ArrayList(1);
        slots.add(new TsChasSlotImpl(1, TsChasSlot.TYPE_CONTROLLER));
        return slots;
    }

    /**
     * Skipped when the client is not yet set. The client call runs under the lock so it cannot
     * overlap isChassisAlive.
     */
    protected void setAuthentication(PasswordAuthentication auth) throws MoException {
        if (xmlClient != null) {
            synchronized (getLockObj()) {
                xmlClient.setAuthentication(auth);
            }
        }
    }
    
    /**
     * retrieveGeneralProps returns its handler's object, which is never null, so failures arrive
     * as MoException rather than a null result.
     */
    private void refreshGeneral() throws MoException {

        GeneralProperties genProps;
        genProps = retrieveGeneralProps();
        if (genProps != null)
            updateGeneralProps(genProps);
    }

    private void refreshIfcPorts() throws MoException {
        List ports = retrieveIfcPorts();
        if (ports != null)
            updateIfcPorts(ports);
    }

    private void refreshChassCards() throws MoException {

        List cards = retrieveCards();
        if (cards != null)
            updateCards(cards);
    }

    protected void processSets(List setBlks) throws MoException {
        xmlClient.executeSets(setBlks);
    }

    private void updateGeneralProps(GeneralProperties props) {
        // generalProps is replaced only when the new snapshot differs, so an unchanged refresh
        // keeps the existing object.
        if (generalProps == null || !generalProps.equals(props))
            generalProps = props;
    }

    /**
     * Merges a freshly parsed list into the cache by slot id. A cached card with a match in the
     * new list is kept and updated in place from it, so callers holding that object see the new
     * values. New cards with no match are added as they are, and cached cards with no match are
     * dropped. For example, with cached slots 1 and 2 and new slots 2 and 3, the result holds the
     * old slot-2 object (updated) plus the new slot-3 card, and slot 1 disappears.
     */
    private void updateCards(List cards) {

        // Copy the cards into arrays so they can be tracked to see which
        // ones were removed, added, or updated.
        XmlChassisCard added[] = new XmlChassisCard[cards.size()];
        // Both lists must hold only XmlChassisCard objects, or toArray throws ArrayStoreException.
        XmlChassisCard removed[] = new XmlChassisCard[chassCards.size()];
        cards.toArray(added);
        chassCards.toArray(removed);
        List changed = new ArrayList();
        List result = new ArrayList();

        // Match the current cards against the newly retrieved ones.
        for (int i = 0; i < removed.length; i++) {
            // The nested scan costs cached-times-new comparisons, and each new entry is consumed
            // by at most one cached card.
            XmlChassisCard curCard = removed[i];
            for (int j = 0; j < added.length; j++) {
                TsChasCard newCard = added[j];
                if (newCard != null
                        && newCard.getSlotId() == curCard.getSlotId()) {
                    if (curCard.update(newCard))
                        changed.add(0, curCard);

                    // Curent card should be displayed; add it to the result;
                    result.add(curCard);

                    // Clear entries from the lists of added and removed cards.
                    removed[i] = null;
                    // Nulling the consumed entry stops a second cached card with the same slot id
                    // from matching it. That card is then dropped unless another new entry with
                    // the same id remains.
                    added[j] = null;
                    break;
                }
            }
        }

        // Any new cards should be added too.
        for (int i = 0; i < added.length; i++) {
            // Entries not consumed are new cards; duplicate slot ids in the reply survive here as
            // separate cards.
            if (added[i] != null)
                result.add(added[i]);
        }

        // sort list and save pointer.
        Collections.sort(result, TsChasCardComparator
                .getInstance());
        // A new list replaces the field instead of the old list being changed.
        chassCards = result;
    }

    /**
     * Same merge as updateCards, keyed by ifIndex and sorted with TsInterfacePortComparator. Every
     * element of both lists must be an XmlInterfacePort.
     */
    private void updateIfcPorts(List ports) {

        // Copy the ports into arrays so they can be tracked to see which
        // ones were removed, added, or updated.
        XmlInterfacePort added[] = new XmlInterfacePort[ports.size()];
        XmlInterfacePort removed[] = new XmlInterfacePort[ifcPorts.size()];
        ports.toArray(added);
        ifcPorts.toArray(removed);
        List changed = new ArrayList();
        List result = new ArrayList();

        // Match the current ports against the newly retrieved ones.
        for (int i = 0; i < removed.length; i++) {
            XmlInterfacePort curPort = removed[i];
            for (int j = 0; j < added.length; j++) {
                XmlInterfacePort newPort = added[j];
                if (newPort != null
                        && newPort.getIfIndex() == curPort.getIfIndex()) {
                    // The existing port object is kept and updated, so references to it stay
                    // current.
                    if (curPort.update(newPort))
                        changed.add(0, curPort);
                    // Current port should be displayed; add it to the result;
                    result.add(curPort);

                    // Clear entries from the lists of added and removed ports.
                    removed[i] = null;
                    added[j] = null;
                    break;
                }
            }
        }

        // Any new ports should be added too.
        for (int i = 0; i < added.length; i++) {
            if (added[i] != null)
                result.add(added[i]);
        }

        // sort list and save pointer.
        Collections.sort(result, TsInterfacePortComparator
                .getInstance());
        ifcPorts = result;
    }

    /**
     * Requests the system, tsSysGlobal and tsDevBackplane groups in one request and parses the
     * reply with a fresh handler into a new snapshot. Errors are logged and rethrown.
     */
    private GeneralProperties retrieveGeneralProps() throws MoException {
        TsXmlRequest req = new TsXmlRequest();
        req.addGetBlock(new TsGetBlock("system"));
        req.addGetBlock(new TsGetBlock("tsSysGlobal"));
        req.addGetBlock(new TsGetBlock("tsDevBackplane"));

        GeneralPropertiesSaxHandler handler = null;
        try {
            handler = new GeneralPropertiesSaxHandler();
            xmlClient.executeRequest(req, handler);
            return handler.getGeneralProps();
        } catch (MoException ex) {
            LOG.error("Error retrieving general chassis properties: "
                    + ex.getMessage());
            throw ex;
        }
    }

    /**
     * The handler builds its own request and is given this manager. Because errors are logged and
     * rethrown, handler.getCards is reached only after a successful request.
     */
    private List retrieveCards() throws MoException {
        ChassisCardSaxHandler handler = new ChassisCardSaxHandler(this);
        TsXmlRequest req = handler.createXmlRequest();
        try {
            xmlClient.executeRequest(req, handler);
        } catch (MoException ex) {
            LOG.error("Error retrieving chassis card properties: "
                    + ex.getMessage());
            throw ex;
        }
        return handler.getCards();
    }

    /**
     * Mirrors retrieveCards for interface ports; handler.getPorts is reached only after a
     * successful request.
     */
    private List retrieveIfcPorts() throws MoException {
        InterfacePortSaxHandler handler = new InterfacePortSaxHandler(this);
        TsXmlRequest req = handler.createXmlRequest();
        try {
            xmlClient.executeRequest(req, handler);

        } catch (MoException ex) {
            LOG.error("Error retrieving interface port properties: "
                    + ex.getMessage());
            throw ex;
        }
        return handler.getPorts();
    }

    /**
     * Fills one GeneralProperties as elements close, choosing the setter by the element's
     * qualified name. Unknown elements are ignored. A repeated element overwrites the earlier
     * value, so the last one in the reply wins.
     */
    public static class GeneralPropertiesSaxHandler extends MoSaxHandler {
        GeneralProperties globals = new GeneralProperties();

        public GeneralProperties getGeneralProps() {
            return globals;
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // Tested in its own if rather than in the chain below. No later name equals sysDescr,
            // so each element still sets at most one field.
            if ("sysDescr".equals(qName)) {
                globals.setSysDescr(getStrContents());
            }
            if ("sysObjectID".equals(qName)) {
                globals.setSysObjId(getStrContents());
            } else if ("sysUpTime".equals(qName)) {
                // The Date built from the elapsed-time contents is what getLastBoot later returns.
                globals.setSysUpTime(getDateFromElapsedTimeContents());
            } else if ("sysContact".equals(qName)) {
                globals.setSysContact(getStrContents());
            } else if ("sysName".equals(qName)) {
                globals.setSysName(getStrContents());
            } else if ("sysLocation".equals(qName)) {
                globals.setSysLocation(getStrContents());
            } else if ("tsSysGlobalLastChange".equals(qName)) {
                globals.setLastChange(getLongContents());
            } else if ("tsSysGlobalLastConfigSave".equals(qName)) {
                globals.setLastConfigSave(getLongContents());
            } else if ("tsDevBackplaneProductSerialNum".equals(qName)) {
                globals.setSerial(getStrContents());
            } else if ("tsDevBackplanePcaSerialNum".equals(qName)) {
                globals.setPcaSerial(getStrContents());
            } else if ("tsDevBackplanePcaAssemblyNum".equals(qName)) {
                globals.setPcaAssembly(getStrContents());
            } else if ("tsDevBackplaneFruNum".equals(qName)) {
                globals.setFruNum(getStrContents());
            } else if ("tsDevBackplaneChassisId".equals(qName)) {
                globals.setChassisId(getStrContents());
            } else if ("tsDevBackplaneBaseMacAddr".equals(qName)) {
                // The text is wrapped in an AddressId, which becomes both the field value and the
                // map entry.
                globals.setBaseMac(new AddressId(getStrContents()));
            } else if ("tsDevBackplaneChassisGuid".equals(qName)) {
                globals.setChassisGuid(getStrContents());
            }
        }
    }

    /**
     * Holds one snapshot of the system values. Every setter writes both its field and propsMap, so
     * the getters and getPropety stay in step.
     */
    private static class GeneralProperties {
        private String sysName;

        private String sysDescr;

        private String sysObjId;

        private String sysContact;

        private String sysLocation;

        private Date sysUpTime;

        private long lastChange;

        private long lastConfigSave;

        private String serial;

        private String pcaSerial;

        private String pcaAssembly;

        private String fruNum;

        private AddressId baseMac;

        private String chassisId;

        private String chassisGuid;

        /**
         * Keyed by XML element name; only properties that were present in the reply have an entry.
         */
        private Map propsMap = new HashMap();

        public Object getPropety(String propName) {
            return propsMap.get(propName);
        }

        public AddressId getBaseMac() {
            return baseMac;
        }

        public String getChassisGuid() {
            return chassisGuid;
        }

        public String getChassisId() {
            return chassisId;
        }

        public String getFruNum() {
            return fruNum;
        }

        public long getLastChange() {
            return lastChange;
        }

        public long getLastConfigSave() {
            return lastConfigSave;
        }

        public String getPcaAssembly() {
            return pcaAssembly;
        }

        public String getPcaSerial() {
            return pcaSerial;
        }

        public String getSerial() {
            return serial;
        }

        public String getSysContact() {
            return sysContact;
        }

        public String getSysDescr() {
            return sysDescr;
        }

        public String getSysObjId() {
            return sysObjId;
        }

        public String getSysLocation() {
            return sysLocation;
        }

        public String getSysName() {
            return sysName;
        }

        public Date getSysUpTime() {
            return sysUpTime;
        }

        public void setBaseMac(AddressId id) {
            baseMac = id;
            propsMap.put("tsDevBackplaneBaseMacAddr", baseMac);
        }

        public void setChassisGuid(String id) {
            chassisGuid = id;
            propsMap.put("tsDevBackplaneChassisGuid", chassisGuid);
        }

        public void setChassisId(String id) {
            chassisId = id;
            propsMap.put("tsDevBackplaneChassisId", chassisId);
        }

        public void setFruNum(String value) {
            fruNum = value;
            propsMap.put("tsDevBackplaneFruNum", fruNum);
        }

        public void setLastChange(long time) {
            lastChange = time;
            // The map stores the value boxed as a Long; if the element never arrives, the field
            // stays 0 and the map has no entry.
            propsMap.put("tsSysGlobalLastChange", new Long(lastChange));
        }

        public void setLastConfigSave(long time) {
            lastConfigSave = time;
            propsMap.put("tsSysGlobalLastConfigSave", new Long(lastConfigSave));
        }

        public void setPcaAssembly(String value) {
            pcaAssembly = value;
            propsMap.put("tsDevBackplanePcaAssemblyNum", pcaAssembly);
        }

        public void setPcaSerial(String value) {
            pcaSerial = value;
            propsMap.put("tsDevBackplanePcaSerialNum", pcaSerial);
        }

        public void setSerial(String value) {
            serial = value;
            propsMap.put("tsDevBackplaneProductSerialNum", serial);
        }

        public void setSysContact(String value) {
            sysContact = value;
            propsMap.put("sysContact", sysContact);
        }

        public void setSysDescr(String value) {
            sysDescr = value;
            propsMap.put("sysDescr", sysDescr);
        }

        public void setSysObjId(String value) {
            sysObjId = value;
            // The map key is the element name sysObjectID, not the field name.
            propsMap.put("sysObjectID", sysObjId);
        }

        public void setSysLocation(String value) {
            sysLocation = value;
            propsMap.put("sysLocation", sysLocation);
        }

        public void setSysName(String value) {
            sysName = value;
            propsMap.put("sysName", sysName);
        }

        public void setSysUpTime(Date date) {
            sysUpTime = date;
            propsMap.put("sysUpTime", sysUpTime);
        }

        /**
         * Compares the fields but not propsMap. Because of the sysUpTime tolerance, two snapshots
         * whose uptime dates differ by less than a second count as equal, and updateGeneralProps
         * then keeps the old one.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof GeneralProperties))
                return false;
            GeneralProperties other = (GeneralProperties) obj;
            // A field the reply lacked is null and equals only null.
            return Objects.equals(sysName, other.sysName)
                    && Objects.equals(sysDescr, other.sysDescr)
                    && Objects.equals(sysObjId, other.sysObjId)
                    && Objects.equals(sysContact, other.sysContact)
                    && Objects.equals(sysLocation, other.sysLocation)
                    && datesEquivalent(sysUpTime,other.sysUpTime) && lastChange == other.lastChange
                    && lastConfigSave == other.lastConfigSave
                    && Objects.equals(serial, other.serial)
                    && Objects.equals(pcaSerial, other.pcaSerial)
                    && Objects.equals(pcaAssembly, other.pcaAssembly)
                    && Objects.equals(fruNum, other.fruNum)
                    && Objects.equals(baseMac, other.baseMac)
                    && Objects.equals(chassisId, other.chassisId)
                    && Objects.equals(chassisGuid, other.chassisGuid);

        }
        
        // Dates less than a second apart count as equal.
        private boolean datesEquivalent(Date d1, Date d2)
        {
            // Dates less than 1000 ms apart count as equal, so two readings of the same boot time
            // that differ only by rounding of the elapsed uptime do not register as a change. For
            // example, 10:00:00.200 and 10:00:01.100 are 900 ms apart and match.
            if (d1 == null || d2 == null)
                return d1 == d2;
            return Math.abs(d1.getTime() - d2.getTime()) < 1000;
        }
    }
}
