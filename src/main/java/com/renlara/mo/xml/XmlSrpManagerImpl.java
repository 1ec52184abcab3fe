package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.LogicalLunId;
import com.renlara.mo.MoException;
import com.renlara.mo.PortWwpnBinding;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpInitiatorTarget;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpTarget;
import com.renlara.mo.impl.AbstractSrpManagerImpl;
import com.renlara.mo.impl.SrpGlobalPolicies;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpNull;
import com.galtetix.lib.snmp.SnmpVar;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXException;

/**
 * SrpManager implementation using XML interface
 *
 */
public class XmlSrpManagerImpl extends AbstractSrpManagerImpl {

  static final int DEFAULT_RETRIES = 3;

  // change types
  private static final short CHANGE_ADDED = 1;
  private static final short CHANGE_REMOVED = 2;
  private static final short CHANGE_CHANGED = 3;

  protected TsXmlClient xmlClient;
  protected Collection gateways;
  protected Collection initiators;
  protected Collection targets;
  protected Collection logicalUnits;
  protected Collection itls;
  protected Collection its;
  protected Map lunMap;
  protected Collection allFcPortIds;

  private EventListenerList listenerList;
  private PollData lastPollData;

  public XmlSrpManagerImpl(InetAddress chassisAddr, PasswordAuthentication auth) throws MoException {
    initClient(chassisAddr, auth);
    initCache();
  }

  /* internal methods */

  private void initClient(InetAddress addr, PasswordAuthentication auth) throws MoException {
    xmlClient = new TsXmlClient(addr, auth);
  }

  private void initCache() {
    gateways = new ArrayList();
    initiators = new ArrayList();
    targets = new ArrayList();
    logicalUnits = new ArrayList();
    itls = new ArrayList();
    its = new ArrayList();
    allFcPortIds = new ArrayList();
    lunMap = new HashMap();

    try {
      refresh();
    } catch (MoException e) {
      e.printStackTrace();
    }
  }


  /**
   * Creates global policies instance based on this manager's protocol -- i.e. SNMP, XML, etc.
   *
   * @return Appropriate SrpGlobalPolicies instance based on protocol
   */
  private SrpGlobalPolicies creatGlobalPolicies() {
    return new XmlGlobalPolicies();
  }

  public Object getLockObj() {
    return this;
  }

  public void refresh() throws MoException {
    synchronized (getLockObj()) {
      // update poll data
      PollData pollData = poll();

      // update globals
      refreshGlobals();

      // initiators
      refreshInitiators();

      // targets
      refreshTargets();

      // logical units
      refreshLogicalUnits();

      // ITLs
      refreshItls();

      // ITs
      refreshIts();

      // all fc ports
      refreshAllFcPorts();

      // This is stored only after every table has been refreshed. If any step throws, the old poll
      // data stays, and the next refreshAsNecessary compares against it again.
      lastPollData = pollData;
    }
  }

  /**
   * Updates the SRP objects, but only refreshes the ones that have actually
   * changed. This method uses the SRP poll timestamps to determine if a
   * specific table has been changed.
   *
   * @throws MoException Upon error retrieving data
   */
  public void refreshAsNecessary() throws MoException {

    //  synchronize initiator/wwpn operation
    try {
      // A short pause before polling, so a just-executed initiator/WWPN change can show up on the
      // chassis before the tables are read.
      Thread.sleep(10);
    } catch (Exception e) {
      e.printStackTrace();
    }

    synchronized (getLockObj()) {
      // nothing read yet (the constructor's refresh failed): read everything
      if (lastPollData == null) {
        refresh();
        return;
      }

      // update poll data
      PollData pollData = poll();

      // check initiators
      if (lastPollData.initiatorsChanged(pollData)) {
        refreshInitiators();
        lastPollData.updateInitiatorData(pollData);
      }

      // check targets
      if (lastPollData.targetsChanged(pollData)) {
        refreshTargets();
        lastPollData.updateTargetData(pollData);
      }

      // check logical units
      if (lastPollData.lusChanged(pollData)) {
        refreshLogicalUnits();
        lastPollData.updateLuData(pollData);
      }

      // check initiator targets
      if (lastPollData.itsChanged(pollData)) {
        refreshIts();
        lastPollData.updateItData(pollData);
      }

      // check ITLs
      if (lastPollData.itlsChanged(pollData)) {
        refreshItls();
        lastPollData.updateItlData(pollData);
      }

      // This replaces the per-table updates above with the whole new poll snapshot, including
      // tables that were not refreshed.
      lastPollData = pollData;
    }
  }

  void refreshInitiators() throws MoException {

    synchronized (getLockObj()) {
      //  retrieve initiators
      Collection initiators = retrieveInitiators();

      //  new collection to hold changed initiators
      Collection changedInitiators = new ArrayList();

      // update initiators
      Collection latest = updateInitiators(initiators, changedInitiators);

      // get new objects and removed objects
      Collection newInitiators = getAdded(this.initiators, latest);
      Collection removedInitiators = getRemoved(this.initiators, latest);

      // save latest collection
      this.initiators = latest;

      // fire
      SrpInitiator[] added;
      SrpInitiator[] removed;
      SrpInitiator[] changed;
      int numAdded = newInitiators.size();
      if (numAdded > 0) {
        added = new SrpInitiator[numAdded];
        newInitiators.toArray(added);
        fireInitiatorsChanged(added, CHANGE_ADDED);
      }

      int numRemoved = removedInitiators.size();
      if (numRemoved > 0) {
        removed = new SrpInitiator[numRemoved];
        removedInitiators.toArray(removed);
        fireInitiatorsChanged(removed, CHANGE_REMOVED);
      }

      int numChanged = changedInitiators.size();
      if (numChanged > 0) {
        changed = new SrpInitiator[numChanged];
        changedInitiators.toArray(changed);
        fireInitiatorsChanged(changed, CHANGE_CHANGED);
      }
    }
  }

  private Collection updateInitiators(Collection newInitiators, Collection changedInitiators) throws MoException{
    ArrayList latestInitiators = new ArrayList(newInitiators.size());

    Iterator iter = newInitiators.iterator();
    while (iter.hasNext()) {
      XmlSrpInitiatorImpl newInitiator = (XmlSrpInitiatorImpl)iter.next();

      // query current set of initiators
      XmlSrpInitiatorImpl initiator =
        findInitiator(newInitiator.getGuid(), newInitiator.getExtension(), this.initiators);
      // Existing objects are updated in place and kept, so references held by listeners and by
      // ITLs and ITs stay valid across refreshes. Only unseen GUID/extension pairs use the newly
      // parsed object.
      if (initiator == null) {
        // new initiator
        initiator = newInitiator;
      } else {
        boolean changed = initiator.updateValues(newInitiator);
        if (changed) {
          changedInitiators.add(initiator);
        }
      }
      latestInitiators.add(initiator);
    }

    // update the WWPN bindings
    try {
      updateWwpnBindings(latestInitiators, changedInitiators);
    } catch (SnmpException e) {
      e.printStackTrace();
      throw new MoException("Error updating WWPN bindings: " + e.getMessage());
    }

    return latestInitiators;
  }

  private void updateWwpnBindings(Collection latestInitiators, Collection changedInitiators) throws SnmpException, MoException {
    // Pending bindings are cleared, filled from the WWPN table, and then activated. This is how
    // bindings that are no longer on the chassis get dropped. Entries whose GUID/extension match
    // no initiator are ignored.
    clearAllPendingWwpnBindings(latestInitiators);

    Collection wwpns = retrieveWwpnBindings();

    Iterator iter = wwpns.iterator();
    while (iter.hasNext()) {
      WwpnTableEntry entry = (WwpnTableEntry)iter.next();
      // find matching initiator
      XmlSrpInitiatorImpl initiator = findInitiator(entry.guid, entry.extension, latestInitiators);
      if (initiator != null) {
        PortWwpnBinding binding = new PortWwpnBinding(entry.portId, entry.wwpn, entry.fcAddress);
        initiator.addPendingWwpnBinding(binding);
      }
    }

    // activate all pending wwpn bindings
    activateAllPendingWwpnBindings(latestInitiators, changedInitiators);

  }

  void refreshTargets() throws MoException {

    synchronized (getLockObj()) {
      // get current targets
      Collection targets = retrieveTargets();

      Collection changedTargets = new ArrayList();

      // update the persistent targets
      Collection latestTargets = updateTargets(targets, changedTargets);

      // determine what targets are new and what targets are removed
      Collection newTargets = getAdded(this.targets, latestTargets);
      Collection removedTargets = getRemoved(this.targets, latestTargets);

      // persist the latest targets
      this.targets = latestTargets;

      // fire
      SrpTarget[] added;
      SrpTarget[] removed;
      SrpTarget[] changed;
      int numAdded = newTargets.size();
      if (numAdded > 0) {
        added = new SrpTarget[numAdded];
        newTargets.toArray(added);
        fireTargetsChanged(added, CHANGE_ADDED);
      }

      int numRemoved = removedTargets.size();
      if (numRemoved > 0) {
        removed = new SrpTarget[numRemoved];
        removedTargets.toArray(removed);
        fireTargetsChanged(removed, CHANGE_REMOVED);
      }

      int numChanged = changedTargets.size();
      if (numChanged > 0) {
        changed = new SrpTarget[numChanged];
        changedTargets.toArray(changed);
        fireTargetsChanged(changed, CHANGE_CHANGED);
      }

    }
  }

  private Collection updateTargets(Collection newTargets, Collection changedTargets) {
    // holds the targets that will be returned
    List latestTargets = new ArrayList();

    Iterator iter = newTargets.iterator();

    while (iter.hasNext()) {
      XmlSrpTargetImpl newTarget = (XmlSrpTargetImpl)iter.next();

      // see if the target already exists
      XmlSrpTargetImpl target = findTarget(newTarget.getWwpn(), targets);
      if (target == null) {
        // this is  a new target
        target = newTarget;
      } else {
        // this target already exists
        boolean changed = target.update(newTarget);
        if (changed) {
          changedTargets.add(target);
        }
      }

      // add the curent target to the latest targets collection
      latestTargets.add(target);
    }

    return latestTargets;
  }

  void refreshItls() throws MoException {

    synchronized (getLockObj()) {
      //  retrieve ITL's from box
      Collection curItls = retrieveITLs();

      //  new collection to hold changed ITLs
      Collection changedItls = new ArrayList();

      // update the itl's
      Collection latestItls = updateItls(initiators, targets, changedItls, curItls);

      // get new objects and removed objects
      Collection newItls = getAdded(this.itls, latestItls);
      Collection removedItls = getRemoved(this.itls, latestItls);

      // save latest collection
      this.itls = latestItls;

      // fire
      SrpItl[] added;
      SrpItl[] removed;
      SrpItl[] changed;
      int numAdded = newItls.size();
      if (numAdded > 0) {
        added = new SrpItl[numAdded];
        newItls.toArray(added);
        fireItlsChanged(added, CHANGE_ADDED);
      }

      int numRemoved = removedItls.size();
      if (numRemoved > 0) {
        removed = new SrpItl[numRemoved];
        removedItls.toArray(removed);
        fireItlsChanged(removed, CHANGE_REMOVED);
      }

      int numChanged = changedItls.size();
      if (numChanged > 0) {
        changed = new SrpItl[numChanged];
        changedItls.toArray(changed);
        fireItlsChanged(changed, CHANGE_CHANGED);
      }
    }
  }

  private Collection updateItls(Collection latestInitiators, Collection latestTargets, Collection changedItls, Collection curItls) {
    List latestItls = new ArrayList();

    Iterator iter = curItls.iterator();

    while (iter.hasNext()) {
      XmlSrpItlImpl newItl = (XmlSrpItlImpl)iter.next();

      // query current set of itls
      XmlSrpItlImpl curItl = findItl(newItl.getInitiator(), newItl.getTarget(), newItl.getFcLunId());
      if (curItl != null) {
        boolean changed = curItl.updateSettings(newItl);
        if (changed) {
          changedItls.add(curItl);
        }
      } else {
        curItl = newItl;
      }

      // add the newly found and/or updated ITL to the "latest Itls" collection
      latestItls.add(curItl);
    }

    return latestItls;
  }

  protected void refreshIts() throws MoException {
    synchronized (getLockObj()) {
      //  retrieve IT's from box
      Collection its = retrieveITs();

      //  new collection to hold changed IT's
      Collection changedIts = new ArrayList();

      // update the IT's
      Collection latestIts = updateIts(initiators, targets, its, changedIts);

      // get new objects and removed objects
      Collection newIts = getAdded(this.its, latestIts);
      Collection removedIts = getRemoved(this.its, latestIts);

      // save latest collection
      this.its = latestIts;

      // fire
      SrpInitiatorTarget[] added;
      SrpInitiatorTarget[] removed;
      SrpInitiatorTarget[] changed;
      int numAdded = newIts.size();
      if (numAdded > 0) {
        added = new SrpInitiatorTarget[numAdded];
        newIts.toArray(added);
        fireItsChanged(added, CHANGE_ADDED);
      }

      int numRemoved = removedIts.size();
      if (numRemoved > 0) {
        removed = new SrpInitiatorTarget[numRemoved];
        removedIts.toArray(removed);
        fireItsChanged(removed, CHANGE_REMOVED);
      }

      int numChanged = changedIts.size();
      if (numChanged > 0) {
        changed = new SrpInitiatorTarget[numChanged];
        changedIts.toArray(changed);
        fireItsChanged(changed, CHANGE_CHANGED);
      }
    }
  }

  private Collection updateIts(Collection latestInitiators, Collection latestTargets, Collection its, Collection changedIts) {
    List latestIts = new ArrayList();

    Iterator iter = its.iterator();

    while (iter.hasNext()) {
      XmlSrpInitiatorTargetImpl newIt = (XmlSrpInitiatorTargetImpl)iter.next();

      // query current set of its
      XmlSrpInitiatorTargetImpl curIt = findIt(newIt.getInitiator(), newIt.getTarget());

      if (curIt != null) {
        // update the settings for the current IT
        boolean changed = curIt.updateSettings(newIt);

        if (changed) {
          changedIts.add(curIt);
        }
      } else {
        // this is a new IT
        curIt = newIt;
      }

      // add the newly found and/or updated IT to the latest collection
      latestIts.add(curIt);
    }

    return latestIts;
  }

  protected void refreshLogicalUnits() throws MoException {

    synchronized (getLockObj()) {
      //  retrieve LU's from box
      Collection lus = retrieveLus();

      //  new collection to hold changed LU's
      Collection changedLus = new ArrayList();


      // update the lu's
      Map latestLunMap = updateLogicalUnits(lus, changedLus);

      // get new objects and removed objects
      Collection latestLus = latestLunMap.values();
      Collection newLus = getAdded(this.logicalUnits, latestLus);
      Collection removedLus = getRemoved(this.logicalUnits, latestLus);

      // save latest collection and map
      this.logicalUnits = latestLus;
      this.lunMap = latestLunMap;

      // fire
      SrpLun[] added;
      SrpLun[] removed;
      SrpLun[] changed;
      int numAdded = newLus.size();
      if (numAdded > 0) {
        added = new SrpLun[numAdded];
        newLus.toArray(added);
        fireLunsChanged(added, CHANGE_ADDED);
      }

      int numRemoved = removedLus.size();
      if (numRemoved > 0) {
        removed = new SrpLun[numRemoved];
        removedLus.toArray(removed);
        fireLunsChanged(removed, CHANGE_REMOVED);
      }

      int numChanged = changedLus.size();
      if (numChanged > 0) {
        changed = new SrpLun[numChanged];
        changedLus.toArray(changed);
        fireLunsChanged(changed, CHANGE_CHANGED);
      }

    }
  }

  private Map updateLogicalUnits(Collection lus, Collection changedLus) {
    Map latestLunMap = new HashMap();

    Iterator iter = lus.iterator();

    while (iter.hasNext()) {
      XmlSrpLunImpl newLun = (XmlSrpLunImpl)iter.next();
      LogicalLunId logicalId = newLun.getLogicalId();

      // check if this lun has already been added to the collection
      XmlSrpLunImpl curLun = (XmlSrpLunImpl)latestLunMap.get(logicalId);
      if (curLun == null) {
        // check if this lun has has aleady been added in a prior refresh
        curLun = (XmlSrpLunImpl)lunMap.get(logicalId);
        if (curLun == null) {
          // this is a new lun
          curLun = newLun;
        } else {
          // update the existing lun object
          if (curLun.update(newLun)) {
            changedLus.add(curLun);
          }
        }
      } else if (!curLun.isActive()) {
        // lun already collected but inactive, so update it
        if (curLun.update(newLun)) {
          changedLus.add(curLun);
        }
      }

      // add (or readd) the latest lun object
      latestLunMap.put(logicalId, curLun);
    }

    return latestLunMap;
  }

  private void refreshAllFcPorts() {
    try {
      List latestFcPorts = retrieveAllFcPorts();
      // A null result keeps the previous port list and gateways unchanged.
      if (latestFcPorts != null) {
        allFcPortIds = latestFcPorts;

        // build gateways
        Object [] latestGateways = new Object[16];
        int numGateways = 0;

        // The loop keeps one gateway per distinct card number, however many FC ports that card
        // has. For example, ports on cards 2, 2 and 5 give two gateways.
        for (int i = 0; i < latestFcPorts.size(); i++) {
          int cardNum = ((InterfacePortId)latestFcPorts.get(i)).getCardNum();

          // use card number as slot id ...
          if (latestGateways[cardNum] == null) {
            latestGateways[cardNum] = new XmlSrpFcGatewayImpl(cardNum);
            numGateways++;
          }
        }

        ArrayList latestList = new ArrayList(numGateways);
        // Gateways are collected in slot order, not in the order the ports were reported.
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

  private void setLatestGateways(Collection latest) {
    // get new objects and removed objects
    Collection newGateways = getAdded(this.gateways, latest);
    Collection removedGateways = getRemoved(this.gateways, latest);

    // save latest collection
    this.gateways = latest;

    // fire
    SrpFcGateway[] added;
    SrpFcGateway[] removed;
    int numAdded = newGateways.size();
    if (numAdded > 0) {
      added = new SrpFcGateway[numAdded];
      newGateways.toArray(added);
      fireGatewaysChanged(added, CHANGE_ADDED);
    }

    int numRemoved = removedGateways.size();
    if (numRemoved > 0) {
      removed = new SrpFcGateway[numRemoved];
      removedGateways.toArray(removed);
      fireGatewaysChanged(removed, CHANGE_REMOVED);
    }
  }

  private PollData poll() throws MoException {
    TsXmlRequest pollRequest = new TsXmlRequest();
    pollRequest.addGetBlock(new TsGetBlock("tsSrpInitiator"));
    pollRequest.addGetBlock(new TsGetBlock("tsSrpTarget"));
    pollRequest.addGetBlock(new TsGetBlock("tsSrpItl"));
    pollRequest.addGetBlock(new TsGetBlock("tsSrpIt"));
    pollRequest.addGetBlock(new TsGetBlock("tsSrpLu"));

    PollHandler pollHandler = new PollHandler();

    processRequest(pollRequest, pollHandler);

    return pollHandler.getPollData();
  }

  private void checkForNull(SnmpVar value, MibNode mibNode) throws SnmpException {
    // Only an SnmpNull with a nonzero error code is treated as a failure. A plain null value
    // passes.
    if (value instanceof SnmpNull && ((SnmpNull)value).getError() != 0) {
      String nodeName = MibNode.oidToName(mibNode.getOid());

      throw new SnmpException(value.toString() + ": " + nodeName);
    }
  }

  private List retrieveAllFcPorts() throws MoException {
    final int PORT_TYPE_FC_2GFX = 8;

    TsXmlRequest req = new TsXmlRequest();
    TsGetBlock getReq = new TsGetBlock("tsDevPortTable");
    // Only ports of type 8 (FC 2G FX) are requested, so other FC port types are not counted as FC
    // ports or gateways.
    getReq.addSelectValue("tsDevPortType", String.valueOf(PORT_TYPE_FC_2GFX));
    req.addGetBlock(getReq);

    DevPortHandler portHandler = new DevPortHandler();
    processRequest(req, portHandler);

    return portHandler.getPortIds();
  }

  private SrpGlobalPolicies retrieveGlobals() {
    try {
      TsXmlRequest req = new TsXmlRequest();
      TsGetBlock getReq = new TsGetBlock("tsSrpGlobal");
      req.addGetBlock(getReq);

      GlobalPoliciesSaxHandler handler = new GlobalPoliciesSaxHandler();
      processRequest(req, handler);

      return handler.getGlobalPolicies();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private void refreshGlobals() throws MoException {
    try {
      // retrieveGlobals returns null on any error, so failures are only logged and the existing
      // policies are kept.
      SrpGlobalPolicies globals = retrieveGlobals();
      if (globals != null) {
        updateGlobals(globals);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new MoException(e.getMessage());
    }
  }


  private void updateGlobals(SrpGlobalPolicies globals) {
    this.globalPolicies = globals;

    fireGlobalsChanged();
  }

  /**
   * Returns SRP gateways for managed chassis.  Returns empty collection if
   * none found.
   *
   * @return Collection of SrpFcGateway objects
   */
  public Collection getGateways() {
    // Null entries are skipped. The result is always a new list, so callers can modify it without
    // touching the cache.
    ArrayList retList = new ArrayList(gateways.size());

    Iterator iter = gateways.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj != null) {
        retList.add(obj);
      }
    }

    return retList;
  }

  /**
   * Returns SRP Initiators for managed chassis.  Returns empty collection if
   * none found.
   *
   * @return Collection of SrpInitiator objects
   */
  public Collection getInitiators() {
    ArrayList retList = new ArrayList(initiators.size());
    retList.addAll(initiators);

    return retList;
  }

  /**
   * Returns list of known SRP targets
   *
   * @return Collection of SrpTarget objects
   */
  public Collection getTargets() {
    ArrayList retList = new ArrayList(targets.size());
    retList.addAll(targets);

    return retList;
  }

  /**
   * Returns SRP target matching given WWPN, or null if none found
   *
   * @param wwpn WWPN to lookup
   * @return SRP target matching given WWPN, or null if none found
   */
  public SrpTarget getTarget(AddressId wwpn) {
    Iterator iterator = targets.iterator();

    while (iterator.hasNext()) {
      XmlSrpTargetImpl target = (XmlSrpTargetImpl)iterator.next();
      if (target.getWwpn().equals(wwpn)) {
        return target;
      }
    }

    return null;
  }

  /**
   * Returns all FC ports for managed chassis.  Returns empty collection if
   * none found.
   *
   * @return Collection of InterfacePortIds for all FC ports
   */
  public Collection getAllFcPorts() {
    // check null
    if (allFcPortIds == null) {
      return new ArrayList(0);
    }

    ArrayList retList = new ArrayList(allFcPortIds.size());
    retList.addAll(allFcPortIds);

    return retList;
  }

  /**
   * Test whether FC port with given InterfacePortId is present on chassis.
   *
   * @param portId Identifies FC port to test
   * @return True if FC port present, false otherwise
   */
  public boolean isFcPortPresent(InterfacePortId portId) {
    return allFcPortIds.contains(portId);
  }

  public Collection getAllLuns() {
    return lunMap.values();
  }

  public SrpLun[] getLuns(SrpTarget target) {
    Collection retCol = new ArrayList();

    // A LUN is included when the target's WWPN is one of its target WWPNs.
    if (lunMap != null && lunMap.size() > 0) {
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

  public SrpLun getLun(AddressId targetWwpn, AddressId fcLunId) {
    // find the first ITL matching the target WWPN to the FC LUN ID
    Iterator iter = itls.iterator();

    while (iter.hasNext()) {
      SrpItl itl = (SrpItl)iter.next();
      if (itl.getTarget().getWwpn().equals(targetWwpn)) {
        if (itl.getFcLunId().equals(fcLunId)) {
          return itl.getLun();
        }
      }
    }

    return null;
  }

  public SrpItl [] getItls(SrpInitiator initiator){
    ArrayList itlList = new ArrayList();
    Iterator iter = itls.iterator();

    while (iter.hasNext()) {
      SrpItl itl = (SrpItl)iter.next();
      if (itl.getInitiator().equals(initiator)) {
        itlList.add(itl);
      }
    }

    SrpItl [] arrItls = new SrpItl[itlList.size()];
    itlList.toArray(arrItls);

    return arrItls;
  }

  public SrpItl [] getItls(SrpTarget target){
    ArrayList itlList = new ArrayList();
    Iterator iter = itls.iterator();

    while (iter.hasNext()) {
      SrpItl itl = (SrpItl)iter.next();
      if (itl.getTarget().equals(target)) {
        itlList.add(itl);
      }
    }

    SrpItl [] arrItls = new SrpItl[itlList.size()];
    itlList.toArray(arrItls);

    return arrItls;
  }

  public SrpItl [] getItls (SrpLun lun){
    ArrayList itlList = new ArrayList();
    Iterator iter = itls.iterator();

    while (iter.hasNext()) {
      SrpItl itl = (SrpItl)iter.next();
      if (itl.getLun().equals(lun)) {
        itlList.add(itl);
      }
    }

    SrpItl [] arrItls = new SrpItl[itlList.size()];
    itlList.toArray(arrItls);

    return arrItls;
  }

  public SrpItl [] getItls() {
    // return a copy of the itls collection as an array
    return (SrpItl [])itls.toArray(new SrpItl[itls.size()]);
  }

  public SrpItl [] getItls(SrpFcGateway gateway){
    ArrayList itlList = new ArrayList();
    int slotId = gateway.getSlotId();
    Iterator iter = itls.iterator();

    while (iter.hasNext()) {
      SrpItl itl = (SrpItl)iter.next();
      // ITLs are matched to the gateway by slot id, not by object identity.
      if (itl.getGateway().getSlotId() == slotId) {
        itlList.add(itl);
      }
    }

    SrpItl [] arrItls = new SrpItl[itlList.size()];
    itlList.toArray(arrItls);

    return arrItls;
  }

  public SrpInitiatorTarget[] getIts() {
    return (SrpInitiatorTarget[])its.toArray(new SrpInitiatorTarget[its.size()]);
  }

  public SrpInitiatorTarget[] getIts(SrpInitiator initiator) {
    ArrayList itList = new ArrayList();

    Iterator iter = its.iterator();
    while (iter.hasNext()) {
      SrpInitiatorTarget it = (SrpInitiatorTarget)iter.next();
      if (it.getInitiator().equals(initiator)) {
        itList.add(it);
      }
    }

    SrpInitiatorTarget[] arrIts = new SrpInitiatorTarget[itList.size()];
    itList.toArray(arrIts);
    return arrIts;
  }

  XmlSrpItlImpl findItl(SrpInitiator initiator, SrpTarget target, AddressId fcLunId) {
    Iterator iter = itls.iterator();
    while (iter.hasNext()) {
      XmlSrpItlImpl curItl = (XmlSrpItlImpl)iter.next();
      if (curItl.getInitiator() == initiator) {
        if (curItl.getTarget() == target) {
          if (curItl.getFcLunId().equals(fcLunId)) {
            return curItl;
          }
        }
      }
    }
    return null;
  }

  XmlSrpInitiatorTargetImpl findIt(SrpInitiator initiator, SrpTarget target) {
    Iterator iter = its.iterator();
    while (iter.hasNext()) {
      XmlSrpInitiatorTargetImpl curIt = (XmlSrpInitiatorTargetImpl)iter.next();
      if (curIt.getInitiator() == initiator && curIt.getTarget() == target) {
        return curIt;
      }
    }
    return null;
  }

  public void setProperty(String propName, Object value) throws MoException {
    HashMap map = new HashMap();
    map.put(propName, value);

    setProperties(map);
  }

  public void setProperties(Map props) throws MoException {
    // create set blocks for given properties
    List setBlks = XmlGlobalPolicies.createSetBlocks(props);

    // execute the set request
    processSets(setBlks);

    // refresh global policies cache
    refreshGlobals();
  }

  public AddressId getRecommendedWwnn(AddressId hostGuid, AddressId hostExtension) throws MoException {
    final int GET_WWNN_ACTION = 2;
    final int RESULT_SUCCESS = 3;

    // create set request
    TsXmlRequest req = createSetAllocatorRequest(hostGuid, hostExtension, 0, GET_WWNN_ACTION);

    // process the set command
    processRequest(req, new MoSaxHandler());

    // reset the request for the get
    req.reset();

    // build tsSrpAllocator get
    TsGetBlock getReq = new TsGetBlock("tsSrpAllocator");
    req.addGetBlock(getReq);

    // process request
    AllocatorHandler handler = new AllocatorHandler();
    processRequest(req, handler);

    // check result
    int result = handler.getResultCode();
    if (result == RESULT_SUCCESS) {
      // returned GUID and extension should match those that were provided
      if (handler.getGuid().equals(hostGuid) && handler.getExtension().equals(hostExtension)) {
        return handler.getRecommendedWwnn();
      } else {
      throw new MoException("Failed to get Recommended WWNN due to resource contension, try again later");
      }
    } else {
      throw new MoException("Failed to get recommended WWNN, error code: " + result);
    }
  }

  public PortWwpnBinding[] getRecommendedWwpns(AddressId hostGuid, AddressId hostExtension, int[] ifIndices) throws MoException {
    PortWwpnBinding [] bindings = new PortWwpnBinding[ifIndices.length];

    for (int i = 0; i < ifIndices.length; i++) {
      // retreive the recommended WWPN for each port
      AddressId wwpn = getRecommendedWwpn(hostGuid, hostExtension,  ifIndices[i]);
      // The interface index packs card and port as card*64 + port; for example ifIndex 130 is card
      // 2, port 2. This must match how the chassis numbers its ports.
      InterfacePortId portId = new InterfacePortId((ifIndices[i] / 64), (ifIndices[i] % 64));
      bindings[i] = new PortWwpnBinding(portId, wwpn);

      // added delay between calls
      try {
        // A short pause between allocator set/get pairs. Each pair uses the same shared allocator
        // row.
        Thread.sleep(10);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }

    return bindings;
  }

  private AddressId getRecommendedWwpn(AddressId hostGuid, AddressId hostExtension, int ifIndex) throws MoException{
    final int GET_WWPN_ACTION = 3;
    final int RESULT_SUCCESS = 3;

    // create set request
    TsXmlRequest req = createSetAllocatorRequest(hostGuid, hostExtension, ifIndex, GET_WWPN_ACTION);

    // process the set command
    processRequest(req, new MoSaxHandler());

    // reset the request for the get
    req.reset();

     // build tsSrpAllocator get
    TsGetBlock getReq = new TsGetBlock("tsSrpAllocator");
    req.addGetBlock(getReq);

    // process request
    AllocatorHandler handler = new AllocatorHandler();
    processRequest(req, handler);

    // check result
    int result = handler.getResultCode();
    if (result == RESULT_SUCCESS) {
      // returned values for GUID, extension, and ifIndex should match values passed in
      int actualIfIndex = handler.getIfIndex();
      // The ifIndex must also match for a WWPN request, because the same row can be overwritten by
      // a request for another port of the same host.
      if (handler.getGuid().equals(hostGuid) && handler.getExtension().equals(hostExtension) && 
          actualIfIndex == ifIndex) {
      return handler.getRecommendedWwpn();
      } else {
        throw new MoException("Failed to get Recommended WWPN due to resource contension, try again later");
      }
    } else {
      throw new MoException("Failed to get recommended WWPN, error code: " + result);
    }
  }

  private TsXmlRequest createSetAllocatorRequest(AddressId guid, AddressId extension, int ifIndex, int action) {
    TsXmlRequest req = new TsXmlRequest();

    TsSetBlock setBlk = new TsSetBlock("tsSrpAllocator");
    setBlk.addFieldValue("tsSrpAllocatorGuid", guid);
    setBlk.addFieldValue("tsSrpAllocatorExtension", extension);

    // An ifIndex of 0 or less means no port. The WWNN request passes 0 here so the IfIndex field
    // is left out.
    if (ifIndex > 0) {
      setBlk.addFieldValue("tsSrpAllocatorIfIndex", String.valueOf(ifIndex));
    }
    setBlk.addFieldValue("tsSrpAllocatorAction", String.valueOf(action));

    // add the set block to the SET request
    req.addSetBlock(setBlk);

    return req;
  }

  /**
   * Adds an SrpInitiator with the given GUID, extension, and description
   *
   * @param guid Initiator GUID
   * @param ext Initiator extension
   * @param descr Initiator description
   * @param wwnn Initiator WWNN, required
   * @throws MoException if unable to add the initiator
   */
  public void addInitiator(AddressId guid, AddressId ext, String descr, AddressId wwnn) throws MoException {
    if (wwnn == null) {
      throw new MoException("Initiator WWNN is required");
    }
    addInitiator(guid, ext, descr, wwnn, false);
  }


  /**
   * Adds an SrpInitiator with the given GUID, extension, and description. The initiator
   * is created without a WWNN and with automatic WWPN binding.
   *
   * @param guid Initiator GUID
   * @param ext Initiator extension
   * @param descr Initiator description
   * @throws MoException if unable to add the initiator
   */
  public void addInitiator(AddressId guid, AddressId ext, String descr) throws MoException {
    addInitiator(guid, ext, descr, null, true);
  }

  /**
   * Creates a new SRP initiator.
   *
   * @param guid The initaitor GUID
   * @param ext the initiator extension
   * @param descr the initiator descriptor string
   * @param wwnn the WWNN to use for this initiator
   * @param autobind True if the box will auto-create WWPN bindings based on the WWNN
   *
   * @throws MoException Upon error creation the SRP initiator
   */
  private void addInitiator(AddressId guid, AddressId ext, String descr, AddressId wwnn, boolean autobind) throws MoException {
    synchronized (getLockObj()) {
      // make sure initiaor does not already exist
      SrpInitiator initiator = findInitiator(guid, ext, initiators);
      if (initiator != null) {
        throw new MoException("Initiator already exists as '" + initiator.getDescription() + "'");
      }

      XmlSrpInitiatorImpl initr = new XmlSrpInitiatorImpl(this, guid, ext, wwnn, descr);

      try {
        // create the add request
        List setBlks = initr.createAddRequests(autobind);

        // execute the set request
        processSets(setBlks);
      } finally {
        refreshAsNecessary();
      }
    }
  }

  /**
   * Not supported.
   * @param wwpn
   * @param serviceName
   * @param descr
   */
  public void addTarget(AddressId wwpn, String serviceName, String descr) throws MoException {
    throw new MoException("Operation not supported");
  }

  /**
   * Removes given SRP initiator.  Operation will fail if initiator active.
   *
   * @param initiator SRP initiator to remove
   * @throws MoException if unable to remove initiator
   */
  public void removeInitiator(SrpInitiator initiator) throws MoException {
    synchronized (getLockObj()) {
      // make sure initiator exists
      if (!initiators.contains(initiator)) {
        // An initiator not in the cache is ignored silently. By contrast, removeLun throws for an
        // unknown LUN.
        return;
      }

      if (initiator.isActive()) {
        throw new MoException("Cannot remove active initiator");
      }

      try {
        // create the remove request
        List setBlks = ((XmlSrpInitiatorImpl)initiator).createRemoveRequests();

        // execute the set request
        processSets(setBlks);
      } finally {
        refreshAsNecessary();
      }
    }
  }

  /**
   * Changes the GUID and extension of an SRP initiator, keeping its
   * description, WWNN and WWPN bindings.
   *
   * @param oldGuid Current initiator GUID.
   * @param oldExt Current initiator extension.
   * @param newGuid New initiator GUID.
   * @param newExt New initiator extension.
   * @throws MoException If unable to change the initiator.
   */
  public void changeInitiatorId(AddressId oldGuid, AddressId oldExt,
                                AddressId newGuid, AddressId newExt)
    throws MoException {

    synchronized (getLockObj()) {

      SrpInitiator itr = findInitiator(oldGuid, oldExt, initiators);
      if (itr == null) {
        throw new MoException("Initiator not found: GUID=" + oldGuid + ", Extension=" + oldExt);
      }

      String descr = itr.getDescription();
      AddressId wwnn = itr.getWwnn();
      PortWwpnBinding [] wwpns = itr.getWwpnBindings();

      // remove the old initiator
      removeInitiator(itr);

      // add the new initiator
      addInitiator(newGuid, newExt, descr, wwnn);

      // restore the WWPN bindings
      itr = findInitiator(newGuid, newExt, initiators);
      HashMap props = new HashMap(1);
      props.put("wwpnBindings", wwpns);

      itr.setProperties(props);
    }

  }

  /**
   * Removes given target.  Operation will fail if target active.
   *
   * @param target SRP target to remove
   * @throws MoException if unable to remove target
   */
  public void removeTarget(SrpTarget target) throws MoException {
    synchronized (getLockObj()) {
      // make sure target exists
      if (!targets.contains(target)) {
        return;
      }

      if (target.isActive()) {
        throw new MoException("Cannot remove active target");
      }

      try {
        // create the remove request
        List setBlks = ((XmlSrpTargetImpl)target).createRemoveRequests();

        // execute the set request
        processSets(setBlks);
      } finally {
        refreshAsNecessary();
      }
    }
  }

  /**
   * Removes the given LUN, if it is currently inactive
   *
   * @param lun SRP LUN to remove
   * @throws MoException upon error removing lun
   */
  public void removeLun(SrpLun lun) throws MoException {
    synchronized (getLockObj()) {
      if (!lunMap.containsKey(lun.getLogicalId())) {
        throw new MoException("Unknown LUN: " + lun.getLogicalId().toString());
      }

      if (lun.isActive()) {
        throw new MoException("Cannot remove active LUN");
      }

      try {
        // create the remove requests for the LUN
        List setBlks = ((XmlSrpLunImpl)lun).createRemoveRequests();

        // do the remove
        processSets(setBlks);
      } finally {
        refreshAsNecessary();
      }
    }
  }

  public void modifyItlAccess(Collection toRestrict, Collection toAdd, Collection toRestoreToDefault) throws MoException {

    List setBlks = new ArrayList();
    Map propsMap = new HashMap();

    synchronized (getLockObj()) {
      // restrict
      if (toRestrict != null && toRestrict.size() > 0) {
        Integer restricted = new Integer(XmlSrpItlImpl.LUN_POLICY_RESTRICT);
        propsMap.put("tsSrpItlLunPolicy", restricted);

        Iterator iter = toRestrict.iterator();
        while (iter.hasNext()) {
          XmlSrpItlImpl curItl = (XmlSrpItlImpl)iter.next();
          setBlks.addAll(curItl.createSetBlocks(propsMap));
        }
      }

      // un-restrict
      if (toAdd != null && toAdd.size() > 0) {
        Integer unRestricted = new Integer(XmlSrpItlImpl.LUN_POLICY_UNRESTRICT);
        propsMap.clear();
        propsMap.put("tsSrpItlLunPolicy", unRestricted);

        Iterator iter = toAdd.iterator();
        while (iter.hasNext()) {
          XmlSrpItlImpl curItl = (XmlSrpItlImpl)iter.next();
          setBlks.addAll(curItl.createSetBlocks(propsMap));
        }
      }

      // restore to default
      if (toRestoreToDefault != null && toRestoreToDefault.size() > 0) {
        propsMap.clear();
        propsMap.put("tsSrpItlLunPolicy", new Integer(encodePolicyVal(getDefaultLunPolicy())));

        Iterator iter = toRestoreToDefault.iterator();
        while (iter.hasNext()) {
          XmlSrpItlImpl curItl = (XmlSrpItlImpl)iter.next();
          setBlks.addAll(curItl.createSetBlocks(propsMap));
        }
      }

      // execute the set
      if (setBlks.size() > 0) {
        processSets(setBlks);

        // refresh as necessary
        refreshAsNecessary();
      }
    }
  }

  /**
  * Disconnect all ITLs on the specified gateway.
  * @throws MoException.
  */
  public void disconnectConnection(SrpFcGateway gateway) throws MoException {
    final int DISCONNECT_ITL_ACTION = 2;
    final int IN_PROGRESS_VAL = 2;
    final int SUCCESS_VAL = 3;

    // get slot id of given gateway
    int slotId = gateway.getSlotId();

    // create the set block
    TsXmlRequest req = new TsXmlRequest();

    TsSetBlock setBlk = new TsSetBlock("tsSrpAction");
    setBlk.addFieldValue("tsSrpActionAction", String.valueOf(DISCONNECT_ITL_ACTION));
    setBlk.addFieldValue("tsSrpActionSlotId", String.valueOf(slotId));

    req.addSetBlock(setBlk);

    int result = IN_PROGRESS_VAL;

    // perform the actual disconnect operation
    synchronized (getLockObj()) {
      processRequest(req, new MoSaxHandler());
    }

    req.reset();

    // create the get block
    TsGetBlock getReq = new TsGetBlock("tsSrpAction");
    req.addGetBlock(getReq);

    SrpActionHandler handler = new SrpActionHandler();

    int i = 0;

    // check the result
    while (result == IN_PROGRESS_VAL && i < 60) {
      try {
        Thread.sleep(1000);

        processRequest(req, handler);
        result = handler.getResult();

        i++;
      } catch (InterruptedException e) {
        throw new MoException("Cancelled");
      }
    }

    // update cache with changes
    refreshAsNecessary();

    // evaluate result and throw execption if not successful
    if (result != SUCCESS_VAL) {
      String [] resultStrings = {"",
                                 "None",
                                 "In Progress",
                                 "success",
                                 "failed"};

      String msg = null;
      // The result code indexes resultStrings directly: 1 is None, 2 is In Progress, 4 is failed.
      // Codes at or above the array length get an "Unknown result" message instead.
      if (result < resultStrings.length) {
        msg = resultStrings[result];
      } else {
        msg = "Unknown result: " + result;
      }

      throw new MoException(msg);
    }
  }

  /* helper methods */


  protected XmlSrpInitiatorImpl findInitiator(AddressId guid, AddressId extension) {
    return findInitiator(guid, extension, initiators);
  }

  protected XmlSrpInitiatorImpl findInitiator(AddressId guid, AddressId extension, Collection c) {
    Iterator iterator = c.iterator();

    while (iterator.hasNext()) {
      XmlSrpInitiatorImpl initiator = (XmlSrpInitiatorImpl)iterator.next();
      if (initiator.getGuid().equals(guid) && initiator.getExtension().equals(extension)) {
        return initiator;
      }
    }

    return null;
  }

  protected XmlSrpTargetImpl findTarget(AddressId wwpn, Collection c) {
    Iterator iterator = c.iterator();

    while (iterator.hasNext()) {
      XmlSrpTargetImpl target = (XmlSrpTargetImpl)iterator.next();
      if (target.getWwpn().equals(wwpn)) {
        return target;
      }
    }

    return null;
  }

  protected XmlSrpLunImpl findLun(LogicalLunId logicalId) {
    return (XmlSrpLunImpl)lunMap.get(logicalId);
  }


  private Collection retrieveInitiators() throws MoException{
    try {
      // build the request
      TsXmlRequest req = new TsXmlRequest();
      TsGetBlock getReq = new TsGetBlock("tsSrpInitiatorTable");
      req.addGetBlock(getReq);

      InitiatorSaxHandler handler = new InitiatorSaxHandler(this);
      processRequest(req, handler);

      // return collection
      return handler.getInitiators();

    } catch (Exception e) {
      throw new MoException(e.getMessage());
    }
  }

  private Collection retrieveTargets() throws MoException {
    synchronized (getLockObj()) {
      try {
        TsXmlRequest req = new TsXmlRequest();
        TsGetBlock getReq = new TsGetBlock("tsSrpTargetTable");

        req.addGetBlock(getReq);

        TargetSaxHandler handler = new TargetSaxHandler(this);

        processRequest(req, handler);

        return handler.getTargets();

      } catch (Exception e) {
        throw new MoException(e.getMessage());
      }
    }
  }

  private Collection retrieveLus() throws MoException {
    synchronized (getLockObj()) {
      try {
        TsXmlRequest req = new TsXmlRequest();
        TsGetBlock getReq = new TsGetBlock("tsSrpLuTable");

        req.addGetBlock(getReq);

        LuSaxHandler handler = new LuSaxHandler(this);
        processRequest(req, handler);

        return handler.getLus();

      } catch (Exception e) {
        throw new MoException(e.getMessage());
      }
    }
  }

  private Collection retrieveITs () throws MoException {
    synchronized (getLockObj()) {
      try {
        // build request
        TsXmlRequest req = new TsXmlRequest();
        TsGetBlock getReq = new TsGetBlock("tsSrpItTable");
        req.addGetBlock(getReq);

        // process response
        InitiatorTargetSaxHandler handler = new InitiatorTargetSaxHandler(this);
        processRequest(req, handler);

        return handler.getIts();

      } catch (Exception e) {
        throw new MoException(e.getMessage());
      }
    }
  }

  private Collection retrieveITLs () throws MoException {
    synchronized (getLockObj()) {
      try {
        // build request
        TsXmlRequest req = new TsXmlRequest();
        TsGetBlock getReq = new TsGetBlock("tsSrpItlTable");
        req.addGetBlock(getReq);

        // process response
        ItlSaxHandler handler = new ItlSaxHandler(this);
        processRequest(req, handler);

        return handler.getItls();
      } catch (Exception e) {
        throw new MoException(e.getMessage());
      }
    }

  }

  private Collection retrieveWwpnBindings () throws MoException {
    synchronized (getLockObj()) {
      try {
        // build request
        TsXmlRequest req = new TsXmlRequest();

        TsGetBlock getReq = new TsGetBlock("tsSrpInitiatorWwpnTable");
        req.addGetBlock(getReq);

        // process request
        WwpnSaxHandler handler = new WwpnSaxHandler(this);
        processRequest(req, handler);

        return handler.getWwpns();

      } catch (Exception e) {
        throw new MoException(e.getMessage());
      }
    }
  }

  private void clearAllPendingWwpnBindings(Collection colInitiators) {
    Iterator iter = colInitiators.iterator();

    while (iter.hasNext()) {
      XmlSrpInitiatorImpl initiator = (XmlSrpInitiatorImpl)iter.next();
      initiator.clearPendingWwpnBindings();
    }
  }

  private void activateAllPendingWwpnBindings(Collection colInitiators, Collection changedInitiators) {
    Iterator iter = colInitiators.iterator();

    while (iter.hasNext()) {
      XmlSrpInitiatorImpl initiator = (XmlSrpInitiatorImpl)iter.next();
      boolean changed = initiator.activatePendingWwpnBindings();
      if (changed) {
        // add the changed initiator to the collection of changed initiators
        if (!changedInitiators.contains(initiator)) {
          changedInitiators.add(initiator);
        }
      }
    }
  }

  protected void processSets(List setBlks) throws MoException{
    synchronized (getLockObj()) {
      // Every chassis exchange goes through the manager lock, so requests from different threads
      // never overlap on the client.
      xmlClient.executeSets(setBlks);
    }
  }

  protected void processRequest(TsXmlRequest req, MoSaxHandler handler) throws MoException {
    synchronized (getLockObj()) {
      xmlClient.executeRequest(req, handler);
    }
  }

  protected void setAuthentication(PasswordAuthentication auth) throws MoException{
    if (xmlClient != null) {
      synchronized (getLockObj()) {
        xmlClient.setAuthentication(auth);
      }
    }
  }

  /* inner classes */


  static class PollHandler extends MoSaxHandler {

    /**
     * Tables missing from the response keep the default values of PollData.
     */
    PollData polldata = new PollData();

    public PollData getPollData() {
      return polldata;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);

      if ("tsSrpInitiatorTableSize".equals(qName)) {
        polldata.numInitiators = getIntContents();
      } else if ("tsSrpInitiatorLastUpdate".equals(qName)) {
        polldata.lastInitiatorChange = getLongContents();
      } else if ("tsSrpInitiatorWwpnTableSize".equals(qName)) {
        polldata.numBindings = getIntContents();
      } else if ("tsSrpInitiatorWwpnLastUpdate".equals(qName)) {
        polldata.lastWwpnBindingChange = getLongContents();
      } else if ("tsSrpTargetTableSize".equals(qName)) {
        polldata.numTargets = getIntContents();
      } else if ("tsSrpTargetLastUpdate".equals(qName)) {
        polldata.lastTargetChange = getLongContents();
      } else if ("tsSrpItlTableSize".equals(qName)) {
        polldata.numItls = getIntContents();
      } else if ("tsSrpItlLastUpdate".equals(qName)) {
        polldata.lastItlChange = getLongContents();
      } else if ("tsSrpItTableSize".equals(qName)) {
        polldata.numIts = getIntContents();
      } else if ("tsSrpItLastUpdate".equals(qName)) {
        polldata.lastItChange = getLongContents();
      } else if ("tsSrpLuTableSize".equals(qName)) {
        polldata.numLus = getIntContents();
      } else if ("tsSrpLuLastUpdate".equals(qName)) {
        polldata.lastLuChange = getLongContents();
      }
    }
  }

  static class AllocatorHandler extends MoSaxHandler {
    private AddressId guid = null;
    private AddressId extension = null;
    private int ifIndex = 0;
    private int action = 0;
    private int result = 0;
    private AddressId wwnn = null;
    private AddressId wwpn = null;

    public AddressId getGuid() {
      return guid;
    }

    public AddressId getExtension() {
      return extension;
    }

    public int getIfIndex() {
      return ifIndex;
    }

    public int getActionCode() {
      return action;
    }

    public int getResultCode() {
      return result;
    }

    public AddressId getRecommendedWwnn() {
      return wwnn;
    }

    public AddressId getRecommendedWwpn() {
      return wwpn;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);

      if ("tsSrpAllocatorGuid".equals(qName)) {
        guid = new AddressId(getStrContents());
      } else if ("tsSrpAllocatorExtension".equals(qName)) {
        extension = new AddressId(getStrContents());
      } else if ("tsSrpAllocatorIfIndex".equals(qName)) {
        ifIndex = getIntContents();
      } else if ("tsSrpAllocatorAction".equals(qName)) {
        action = getIntContents();
      } else if ("tsSrpAllocatorResult".equals(qName)) {
        result = getIntContents();
      } else if ("tsSrpAllocatorRecommendedWwnn".equals(qName)) {
        wwnn = new AddressId(getStrContents());
      } else if ("tsSrpAllocatorRecommendedWwpn".equals(qName)) {
        wwpn = new AddressId(getStrContents());
      }
    }
  }

  static class DevPortHandler extends MoSaxHandler {
    private int portIfIndex;
    private int portType;
    private List portIds = new ArrayList();

    public List getPortIds() {
      return portIds;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);

      if ("tsDevPortIfIndex".equals(qName)) {
        portIfIndex = getIntContents();
      } else if ("tsDevPortEntry".equals(qName)) {
        // An entry's ifIndex is taken from the last tsDevPortIfIndex seen. This relies on the
        // index element coming before the end of its entry.
        portIds.add(new InterfacePortId(portIfIndex));
      }
    }
  }

  static class SrpActionHandler extends MoSaxHandler {
    private int action;
    private int result;
    private int slot;

    public int getAction() {
      return action;
    }

    public int getResult() {
      return result;
    }

    public int getSlotId() {
      return slot;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);

      if ("tsSrpActionAction".equals(qName)) {
        action = getIntContents();
      } else if ("tsSrpActionResult".equals(qName)) {
        result = getIntContents();
      } else if ("tsSrpActionSlotId".equals(qName)) {
        slot = getIntContents();
      }
    }
  }
}
