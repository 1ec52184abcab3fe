/*
 * Keeps a subnet topology read over SNMP from a master subnet manager, in two views. The internal
 * view holds every discovered node, port and link; in the external view, nodes that belong to a
 * known chassis switch are folded into one switch node. refreshTopology runs one pass while
 * holding the lock from getLockObj. In that pass, updateNodes, updatePorts and updateLinks read
 * three SNMP tables and reuse objects kept from the previous pass. The results are then copied
 * into fresh external maps, updateTsSwitchNodes matches chassis records to nodes, and
 * collapseTopology rewrites those external maps. The fields are swapped only at the end, so the
 * previous maps can still be read while the new ones are built, and listeners are called last,
 * only if something differs.
 */
package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.IbLink;
import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;
import com.renlara.mo.IbTopology;
import com.renlara.mo.IbTopologyListener;
import com.renlara.mo.IgrSwitchNode;
import com.renlara.mo.MissingMasterSmException;
import com.renlara.mo.MoException;
import com.renlara.mo.Ts90SwitchNode;
import com.renlara.mo.TsSwitchNode;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every refresh runs while synchronized on this instance, which getLockObj also returns to
 * callers.
 */
public class TsIbTopologyImpl implements IbTopology {

  private static final Log LOG = LogFactory.getLog(TsIbTopologyImpl.class);

  /**
   * Columns of the node table; updateNodes reads each row's values by these positions, 0 to 4.
   */
  static final MibNode NODE_SN_PREFIX = MibNode.get("smNodeSubnetPrefix");
  static final MibNode NODE_GUID = MibNode.get("smNodeGUID");
  static final MibNode NODE_TYPE = MibNode.get("smNodeType");
  static final MibNode NODE_NUM_PORTS = MibNode.get("smNodeNumPorts");
  static final MibNode NODE_DESCRIPTION = MibNode.get("smNodeDescription");

  /**
   * Columns of the port table read by updatePorts, indexed 0 to 4 in each row in this order.
   */
  static final MibNode PORT_SN_PREFIX = MibNode.get("smPortSubnetPrefix");
  static final MibNode PORT_NODE_GUID = MibNode.get("smPortNodeGUID");
  static final MibNode PORT_PORT_NUM = MibNode.get("smPortIfIndex");
  static final MibNode PORT_STATE = MibNode.get("smPortState");
  static final MibNode PORT_LINK_WIDTH = MibNode.get("smPortLinkWidthActive");

  /**
   * Columns of the neighbor table read by updateLinks, indexed 0 to 6 in each row in this order.
   */
  static final MibNode NEIGHBOR_SN_PREFIX = MibNode
      .get("tsIbSmNeighborSubnetPrefix");
  static final MibNode NEIGHBOR_LOCAL_GUID = MibNode
      .get("tsIbSmNeighborLocalNodeGuid");
  static final MibNode NEIGHBOR_LOCAL_PORT_ID = MibNode
      .get("tsIbSmNeighborLocalPortId");
  static final MibNode NEIGHBOR_LOCAL_NODE_TYPE = MibNode
      .get("tsIbSmNeighborLocalNodeType");
  static final MibNode NEIGHBOR_REMOTE_GUID = MibNode
      .get("tsIbSmNeighborRemoteNodeGuid");
  static final MibNode NEIGHBOR_REMOTE_PORT_ID = MibNode
      .get("tsIbSmNeighborRemotePortId");
  static final MibNode NEIGHBOR_REMOTE_NODE_TYPE = MibNode
      .get("tsIbSmNeighborRemoteNodeType");

  static final MibNode IFINDEX_PORT_MAP_INDEX = MibNode
      .get("tsIbIfIndexToDevPortMapIfIndex");
  static final MibNode IFINDEX_PORT_MAP_GUID = MibNode
      .get("tsIbIfIndexToDevPortMapNodeGuid");
  static final MibNode IFINDEX_PORT_MAP_PORT = MibNode
      .get("tsIbIfIndexToDevPortMapPortId");

  /**
   * Collects the deltas found during one refresh; refreshTopology fills it through the update
   * methods and then asks whether it holds any changes.
   */
  private class TopologyChanges {
    Collection nodesAdded = new ArrayList();
    Collection nodesRemoved = new ArrayList();
    Collection nodesChanged = new ArrayList();
    Collection linksAdded = new ArrayList();
    Collection linksRemoved = new ArrayList();
    Collection linksChanged = new ArrayList();

    /**
     * True when at least one of the six collections is non-empty; refreshTopology still compares
     * the maps when this is false.
     */
    private boolean containsChanges() {
      boolean changed = nodesAdded.size() > 0 || nodesRemoved.size() > 0
          || nodesChanged.size() > 0 || linksAdded.size() > 0
          || linksRemoved.size() > 0 || linksChanged.size() > 0;
      return changed;
    }
  }

  // ********************************
  // Data
  // ********************************
  private Map allNodes;
  /**
   * Together with allNodes and allLinks, this is the internal view from the last completed
   * refresh, keyed by id; updatePorts looks up earlier port objects here so they keep their
   * identity across refreshes.
   */
  private Map allPorts;
  private Map allLinks;
  /**
   * The external view, built from copies of the internal maps and then rewritten by
   * collapseTopology; the counting and listing methods read only these three maps.
   */
  private Map externalNodes;
  private Map externalPorts;
  private Map externalLinks;
  /**
   * Rebuilt on each refresh by updateTsSwitchNodes, before collapseTopology reads it.
   */
  private List tsSwitchNodes;
  /**
   * Set to the switch whose device address equals the master session's address; when no switch
   * matches, it keeps the value from an earlier refresh.
   */
  private IbNode masterSmNode;

  // ********************************
  // Listeners
  // ********************************
  private EventListenerList listeners = new EventListenerList();

  // ********************************
  // Construction
  // ********************************
  public TsIbTopologyImpl() throws MoException {
    allNodes = new HashMap();
    allPorts = new HashMap();
    allLinks = new HashMap();
    externalNodes = new HashMap();
    externalPorts = new HashMap();
    externalLinks = new HashMap();
    tsSwitchNodes = new ArrayList();
  }

  /**
   * Returns this, so a caller that synchronizes on the result cannot overlap a running
   * refreshTopology.
   */
  public Object getLockObj() {
    return this;
  }

  // ********************************
  // Informational methods
  // ********************************
  public int getNumNodes() {
    // Counts the external view: nodes folded into a switch are not counted, but the switch node
    // itself is.
    return externalNodes.size();
  }

  public int getNumPorts() {
    return externalPorts.size();
  }

  public int getNumLinks() {
    return externalLinks.size();
  }

  public Collection getAllNodes() {
    Collection allNodes;
    // Returns a new list, so callers can change it without touching the map; the node objects
    // inside are the ones the map holds.
    allNodes = new ArrayList(externalNodes.size());
    allNodes.addAll(externalNodes.values());
    return allNodes;
  }

  public Collection getAllPorts() {
    Collection allPorts;
    allPorts = new ArrayList(externalPorts.size());
    allPorts.addAll(externalPorts.values());
    return allPorts;
  }

  public Collection getAllLinks() {
    Collection allLinks;
    allLinks = new ArrayList(externalLinks.size());
    allLinks.addAll(externalLinks.values());
    return allLinks;
  }

  public boolean nodeExists(String id) {
    // Checks the external view, unlike getNode(String), which reads the internal one.
    return externalNodes.containsKey(id);
  }

  public IbNode getNode(String nodeId) {
    // Reads the internal view. Switch nodes are only put into the external map, so they are not
    // found here, while nodes folded into them are.
    return (IbNode) allNodes.get(nodeId);
  }

  public IbNode getNode(AddressId nodeGuid) {
    // Linear scan over the internal nodes that returns the first one whose GUID is equal; with
    // HashMap values, the order of the scan is not defined.
    Collection nodes = allNodes.values();
    IbNode node = null;
    for (Iterator nodeIter = nodes.iterator(); nodeIter.hasNext();) {
      node = (IbNode) nodeIter.next();
      if (node.getNodeGuid().equals(nodeGuid)) return node;
    }
    return null;
  }

  public IbNode getMasterSmNode() {
    return masterSmNode;
  }

  public IbPort getPort(String id) {
    // Looks only in the internal map, so external ports created on switch nodes by
    // collapseTopology are not returned.
    return (IbPort) allPorts.get(id);
  }

  private IbPort getPort(IbNode node, int portNum) {
    // Builds the id the same way IbPortImpl does, so the lookup finds the port object kept from
    // the previous refresh in allPorts.
    String portId = IbPortImpl.generateId(node, portNum);
    return (IbPort) allPorts.get(portId);
  }

  // *************************************************
  // Methods for loading the topology from the MO
  // *************************************************
  public void refreshTopology(SnmpSession masterSession, Collection chassInfos)
      throws MoException {
    // The whole refresh, including the listener calls at the end, runs while holding this lock, so
    // readers synchronized on getLockObj never see a half-swapped set of maps.
    synchronized (getLockObj()) {
      // External topology delta information
      TopologyChanges changes = new TopologyChanges();
      // Internal topology nodes
      Map latestNodes;
      Map latestPorts;
      Map latestLinks;
      // External topology maps
      Map extNodes;
      Map extPorts;
      Map extLinks;
      try {
        // the snmp session should never be null, but check anyway
        if (masterSession == null)
          throw new MissingMasterSmException(
              "Could not find the master Subnet Manager.");

        // refresh the list of nodes
        latestNodes = updateNodes(changes, masterSession);

        // add node information to ports
        latestPorts = updatePorts(latestNodes, changes, masterSession);

        // refresh the list of links
        latestLinks = updateLinks(latestNodes, changes, masterSession);

        // copy maps to external topology before any modifications
        extNodes = new HashMap((int) (latestNodes.size() * 1.4));
        extNodes.putAll(latestNodes);
        extPorts = new HashMap((int) (latestPorts.size() * 1.4));
        extPorts.putAll(latestPorts);
        extLinks = new HashMap((int) (latestLinks.size() * 1.4));
        extLinks.putAll(latestLinks);

        // refresh TS nodes
        updateTsSwitchNodes(latestNodes, chassInfos, masterSession);

        // collapse TS nodes into the external topology
        collapseTopology(extNodes, extPorts, extLinks);

        // Picks the first switch whose device address equals the address of the master session.
        for (Iterator swIter = tsSwitchNodes.iterator(); swIter.hasNext();) {
          TsSwitchNodeImpl swNode = (TsSwitchNodeImpl) swIter.next();
          if (masterSession.getAddress().equals(swNode.getDeviceAddress())) {
            masterSmNode = swNode;
            break;
          }
        }

      } catch (MoException moe) {
        // Once an exception is thrown, the six map fields keep their previous values.
        // tsSwitchNodes and the port and link objects shared with the last refresh may already
        // have been changed.
        throw moe;
      } catch (Exception e) {
        LOG.error("Error refreshing topology: " + e, e);
        // Any other failure, such as a ClassCastException from an unexpected SNMP value type, is
        // logged and rethrown as a MoException that carries only the message.
        throw new MoException(e.getMessage());
      }

      // Map equality compares keys and values, so this also catches changes that TopologyChanges
      // does not record, such as new ports or a different collapse result.
      boolean changed = changes.containsChanges();
      if (!changed)
        if (!externalNodes.equals(extNodes) || !externalPorts.equals(extPorts)
            || !externalLinks.equals(extLinks)) changed = true;

      // The new maps replace the old ones only after every step has succeeded.
      allNodes = latestNodes;
      allPorts = latestPorts;
      allLinks = latestLinks;

      externalNodes = extNodes;
      externalPorts = extPorts;
      externalLinks = extLinks;

      // Fire change notifications only after the external topology
      // information has been updated.
      if (changed) fireTopologyChanged();
    }

  }

  protected void updateTsSwitchNodes(Map latestNodes, Collection chassInfos,
      SnmpSession masterSession) throws MoException {

    // The array gives fixed positions over the HashMap values; curNodes[0] below is simply the
    // first node in iteration order.
    IbNode[] curNodes = new IbNode[latestNodes.size()];
    latestNodes.values().toArray(curNodes);

    ArrayList curTsNodesList = new ArrayList();
    Collection nodeCol = latestNodes.values();

    try {

      // look if any node matches the SM in discovered chassis
      for (Iterator chassIter = chassInfos.iterator(); chassIter.hasNext();) {
        ChassisNodeInfo cInfo = (ChassisNodeInfo) chassIter.next();

        // A chassis with no GUID is used only when its address is the master session's address.
        // Any other chassis without a GUID falls through and is skipped.
        if (cInfo.getGuid() == null) {
          if (cInfo.getChassAddr().equals(masterSession.getAddress())) {
            // a switch without a GUID is only used when it is the master sm
            // node
            if (curNodes.length > 0) {
              // Wraps the first discovered node; when no nodes were found, no switch is created
              // for this chassis.
              TsSwitchNodeImpl tsNode = TsSwitchNodeImpl.getInstance(cInfo,
                  curNodes[0]);
              tsNode.setDeviceName(cInfo.getChassAddr().getHostAddress());
              curTsNodesList.add(tsNode);
            }
            continue;
          }
        } else {
          // match the chassis to a node by its GUID
          IbNode chassNode = findNode(nodeCol, cInfo.getGuid());
          if (chassNode != null) {
            TsSwitchNodeImpl tsNode = TsSwitchNodeImpl.getInstance(cInfo,
                chassNode);
            tsNode.setDeviceName(cInfo.getChassAddr().getHostAddress());
            curTsNodesList.add(tsNode);
          }
        }
      }
    } catch (SnmpException e) {
      LOG.error("Error updating switch nodes: " + e, e);
      throw new MoException(e.getMessage());
    }

    // The field is replaced only after every chassis has been handled, so an SnmpException leaves
    // the previous list in place.
    tsSwitchNodes = curTsNodesList;

  }

  /**
   * Returns the first node with an equal GUID, or null; each node is expected to have a non-null
   * GUID.
   */
  protected IbNode findNode(Collection nodes, AddressId guid) {
    for (Iterator nodeIter = nodes.iterator(); nodeIter.hasNext();) {
      IbNode node = (IbNode) nodeIter.next();
      if (node.getNodeGuid().equals(guid)) {
        return node;
      }
    }
    return null;
  }

  /**
   * The parameters are the new external maps, which this method changes in place. The fields
   * externalPorts and externalLinks, still from the previous refresh, supply objects to reuse.
   */
  private void collapseTopology(Map latestNodes, Map latestPorts,
      Map latestLinks) throws MoException {

    // First reset all of the TS sub-components
    for (Iterator swIter = tsSwitchNodes.iterator(); swIter.hasNext();) {
      // Each switch is emptied first, so internal nodes, ports and links from earlier refreshes do
      // not pile up.
      TsSwitchNodeImpl tsSwitch = (TsSwitchNodeImpl) swIter.next();
      if (tsSwitch != null) {
        tsSwitch.clearInternalTopology();
      }
    }

    // now move nodes that are internal switch nodes into the correct
    // TsSwitchNode
    IbNode[] curNodes = new IbNode[latestNodes.size()];
    latestNodes.values().toArray(curNodes);

    for (int i = 0; i < curNodes.length; i++) {
      IbNode node = curNodes[i];
      TsSwitchNodeImpl tsSwitchNode = findTsSwitchNode(tsSwitchNodes, node);
      // get the tsSwitchNode
      if (tsSwitchNode != null) {
        // The node and its ports leave the external maps. The switch is then put back under its
        // own id, and a later node of the same switch puts the same entry again.
        moveNodeToTsSwitchNode(node, tsSwitchNode, latestNodes, latestPorts);
        // put the sw back into the node map, in case it was replaced
        latestNodes.put(tsSwitchNode.getNodeId(), tsSwitchNode);
      }
    }

    // Then process the links whose endpoints belong to a TsSwitchNode,
    // pinning port endpoints to their external representations on the
    // parent switch
    IbLink[] curLinks = new IbLink[latestLinks.size()];
    // Another snapshot, because links are removed from and added to latestLinks inside the loop.
    latestLinks.values().toArray(curLinks);

    for (int i = 0; i < curLinks.length; i++) {
      IbLink link = curLinks[i];
      IbPort portA = link.getSrcPort();
      IbPort portB = link.getDestPort();

      // don't worry about any links to TS switch nodes
      if (portA.getParentNode() instanceof TsSwitchNode
          || portB.getParentNode() instanceof TsSwitchNode) continue;

      // get the tsSwitchNode for each of the two ports
      TsSwitchNodeImpl srcTsSwitchNode = findTsSwitchNode(tsSwitchNodes, portA);
      TsSwitchNodeImpl destTsSwitchNode = findTsSwitchNode(tsSwitchNodes,
          portB);
      // check whether changes need to be made (a link has a TS switch
      // node as one of its endpoints)
      if (srcTsSwitchNode != null || destTsSwitchNode != null) {
        // if srcTsSwitchNode == destTsSwitchNode, the link is internal to
        // that switch node
        if (srcTsSwitchNode != null && destTsSwitchNode != null) {
          // When both ends are inside the same switch, the link exists only inside that switch.
          if (destTsSwitchNode == srcTsSwitchNode) {
            // move the link into the switch node
            latestLinks.remove(link.getLinkId());
            srcTsSwitchNode.addInternalLink(link);
          } else {
            // A result of -1 means the internal port has no external port number, and the whole
            // refresh fails with a MoException.
            int externalPortA = srcTsSwitchNode.getExternalPortNum(portA);
            int externalPortB = destTsSwitchNode.getExternalPortNum(portB);
            if (externalPortA == -1 || externalPortB == -1) {
              String badPortName = (externalPortA == -1) ? portA.getPortId()
                  : portB.getPortId();
              throw new MoException("Invalid topology, port " + badPortName
                  + " is not externally visible.");
            }
            // update link
            IbPortImpl srcIgrPort = getUpdatedPort(srcTsSwitchNode,
                externalPortA, portA.getLinkState(), portA.getLinkWidth(),
                externalPorts, latestPorts);
            IbPortImpl destIgrPort = getUpdatedPort(destTsSwitchNode,
                externalPortB, portB.getLinkState(), portB.getLinkWidth(),
                externalPorts, latestPorts);

            srcTsSwitchNode.addPort(srcIgrPort);
            destTsSwitchNode.addPort(destIgrPort);

            srcIgrPort.setRemotePort(destIgrPort);
            destIgrPort.setRemotePort(srcIgrPort);

            latestLinks.remove(link.getLinkId());
            getUpdatedLink(srcIgrPort, destIgrPort, externalLinks, latestLinks);
          }
        } else {
          TsSwitchNodeImpl tsSwitchNode = (srcTsSwitchNode != null) ? srcTsSwitchNode
              : destTsSwitchNode;
          // igrPort is the end inside the switch; caPort is the other end, outside any switch.
          IbPort igrPort = (srcTsSwitchNode != null) ? portA : portB;
          IbPort caPort = (srcTsSwitchNode != null) ? portB : portA;

          int externalPort = tsSwitchNode.getExternalPortNum(igrPort);
          if (externalPort == -1) {
            // this link is internal: move the node, except for port 9
            // on IGR and TS90 switches
            if (igrPort.getPortNum() == 9
                && (tsSwitchNode instanceof IgrSwitchNode || tsSwitchNode instanceof Ts90SwitchNode)) {
              // remove the caPort node from the latest node and port maps
              removeNodeFromLatest(caPort.getParentNode(), latestNodes,
                  latestPorts);
            } else {
              moveNodeToTsSwitchNode(caPort.getParentNode(), tsSwitchNode,
                  latestNodes, latestPorts);
              tsSwitchNode.addInternalLink(link);
            }
            latestLinks.remove(link.getLinkId());
          } else {
            // update the external port, which now has an IbLink embedded
            IbPortImpl newTsSwitchPort = getUpdatedPort(tsSwitchNode, externalPort,
                igrPort.getLinkState(), igrPort.getLinkWidth(), externalPorts,
                latestPorts);

            tsSwitchNode.addPort(newTsSwitchPort);

            // update the link
            latestLinks.remove(link.getLinkId());
            getUpdatedLink(newTsSwitchPort, (IbPortImpl) caPort, externalLinks,
                latestLinks);
          }
        }
      }
    }
  }

  /**
   * If this pass already created the port in curPortMap, that object is returned unchanged, and
   * the given state and width are not applied. Otherwise the previous refresh's port is updated,
   * or the new one is used, and it is stored in curPortMap. For example, a second link through the
   * same external port gets the first one's object.
   */
  private final IbPortImpl getUpdatedPort(IbNode parentNode, int portNum,
      int state, int linkWidth, Map prevPortMap, Map curPortMap) {
    IbPortImpl newPort = new IbPortImpl(parentNode, portNum, state, linkWidth);
    String portId = newPort.getPortId();
    IbPortImpl port = (IbPortImpl) curPortMap.get(portId);
    if (port == null) {
      port = (IbPortImpl) prevPortMap.get(portId);
      if (port != null) port.update(newPort);
      else {
        port = newPort;
      }
      curPortMap.put(portId, port);
    }
    return port;
  }

  /**
   * The two ports are linked to each other before the map lookup. An id already in curLinkMap is
   * left as it is; otherwise the link from prevLinkMap is updated, or the new link is used, and
   * then stored.
   */
  private final IbLinkImpl getUpdatedLink(IbPortImpl srcPort,
      IbPortImpl destPort, Map prevLinkMap, Map curLinkMap) {
    IbLinkImpl newLink = new IbLinkImpl(srcPort, destPort);
    srcPort.setRemotePort(destPort);
    destPort.setRemotePort(srcPort);

    String id = newLink.getLinkId();
    IbLinkImpl link = (IbLinkImpl) curLinkMap.get(id);
    if (link == null) {
      IbLinkImpl curLink = (IbLinkImpl) prevLinkMap.get(id);
      if (curLink != null) curLink.update(newLink);
      else {
        curLink = newLink;
      }
      curLinkMap.put(id, curLink);
    }
    return link;
  }

  /**
   * Ownership moves into the switch: the node and each non-null port are added to it and removed
   * from the external maps.
   */
  private void moveNodeToTsSwitchNode(IbNode node,
      TsSwitchNodeImpl tsSwitchNode, Map latestNodes, Map latestPorts) {
    tsSwitchNode.addInternalNode(node);
    Collection nodePorts = node.getPorts();
    for (Iterator iter = nodePorts.iterator(); iter.hasNext();) {
      IbPort port = (IbPort) iter.next();
      if (port == null) continue;
      tsSwitchNode.addInternalPort(port);
      latestPorts.remove(port.getPortId());
    }
    latestNodes.remove(node.getNodeId());
  }

  /**
   * Does the same removal as moveNodeToTsSwitchNode, but the node and its ports go into no switch.
   */
  private void removeNodeFromLatest(IbNode toRemove, Map latestNodes,
      Map latestPorts) {
    Collection nodePorts = toRemove.getPorts();
    for (Iterator iter = nodePorts.iterator(); iter.hasNext();) {
      IbPort port = (IbPort) iter.next();
      if (port == null) continue;
      latestPorts.remove(port.getPortId());
    }
    latestNodes.remove(toRemove.getNodeId());
  }

  /**
   * Null entries are skipped, and the first switch that reports the node's GUID as internal wins.
   */
  private TsSwitchNodeImpl findTsSwitchNode(List switchNodes, IbNode node) {
    TsSwitchNodeImpl tsSwitch;
    for (int i = 0; i < switchNodes.size(); i++) {
      tsSwitch = (TsSwitchNodeImpl) switchNodes.get(i);
      if (tsSwitch != null && tsSwitch.isInternalSwitchNode(node.getNodeGuid()))
        return tsSwitch;
    }
    return null;
  }

  /**
   * Finds the switch through the port's parent node.
   */
  private TsSwitchNodeImpl findTsSwitchNode(List switchNodes, IbPort port) {
    IbNode parentNode = port.getParentNode();
    return findTsSwitchNode(switchNodes, parentNode);
  }

  // *************************************************
  // Methods registering topology listeners
  // *************************************************
  public void addTopologyListener(IbTopologyListener listener) {
    listeners.add(IbTopologyListener.class, listener);
  }

  public void removeTopologyListener(IbTopologyListener listener) {
    listeners.remove(IbTopologyListener.class, listener);
  }

  protected void fireTopologyChanged() {
    Object[] allListeners = listeners.getListenerList();
    // loop backwards through the listener types
    for (int i = allListeners.length - 2; i >= 0; i -= 2) {
      if (allListeners[i] == IbTopologyListener.class) {
        IbTopologyListener l = ((IbTopologyListener) allListeners[i + 1]);
        l.topologyChanged();
      }
    }
  }

  private Map updateNodes(TopologyChanges changes, SnmpSession session)
      throws SnmpException {

    MibNode[] nodeMibNodes = new MibNode[] { NODE_SN_PREFIX, NODE_GUID,
        NODE_TYPE, NODE_NUM_PORTS, NODE_DESCRIPTION };
    // startMap starts as the previous internal nodes; each one seen again in the table is removed,
    // so whatever remains at the end has disappeared.
    Map startMap = new HashMap();
    startMap.putAll(allNodes);

    Map latestNodes = new HashMap();
    try {
      SnmpVar[][] table = SnmpUtil.getTable(nodeMibNodes, session);
      for (int i = 0; i < table.length; i++) {
        byte[] snPrefixValues = ((SnmpString) table[i][0]).getValue();
        byte[] nodeGuidValues = ((SnmpString) table[i][1]).getValue();
        int nodeType = ((SnmpInt) table[i][2]).getValue();
        int numPorts = ((SnmpInt) table[i][3]).getValue();
        String nodeDescr = ((SnmpString) table[i][4]).toString();

        AddressId snPrefix = new AddressId(snPrefixValues);
        AddressId guid = new AddressId(nodeGuidValues);
        IbNode newNode = null;

        // Create an IbNode
        if (nodeType == IbNode.TYPE_SWITCH) newNode = new IbSwitchNodeImpl(snPrefix,
            guid, numPorts, "Vendor 0", nodeDescr);
        else newNode = new IbNodeImpl(snPrefix, guid, nodeType, numPorts,
            "Vendor 0", nodeDescr);

        // If the node is already in the map:
        // 1. remove it from startMap
        // 2. add it to the current map
        // Else:
        // 1. add new node to current map
        // 2. add new node to changes.nodesAdded
        IbNode node = (IbNode) startMap.get(newNode.getNodeId());
        // A known node keeps its earlier object, and the new values built from this row are not
        // applied to it; only new ids are recorded as added.
        if (node != null) {
          startMap.remove(node.getNodeId());
          latestNodes.put(node.getNodeId(), node);
        } else {
          changes.nodesAdded.add(newNode);
          latestNodes.put(newNode.getNodeId(), newNode);
        }
      }
      // Any nodes in startMap are added to the changes.nodesRemoved set
      changes.nodesRemoved.addAll(startMap.values());
    } catch (SnmpException e) {
      LOG.error("Error updating topology nodes: " + e, e);
      throw e;
    }
    return latestNodes;
  }

  private Map updatePorts(Map latestNodes, TopologyChanges changes,
      SnmpSession session) throws SnmpException {

    IbNode node;
    MibNode[] portMibNodes = new MibNode[] { PORT_SN_PREFIX, PORT_NODE_GUID,
        PORT_PORT_NUM, PORT_STATE, PORT_LINK_WIDTH };

    Map latestPorts = new HashMap();

    try {
      SnmpVar[][] table = SnmpUtil.getTable(portMibNodes, session);
      for (int i = 0; i < table.length; i++) {
        byte[] snPrefixValues = ((SnmpString) table[i][0]).getValue();
        byte[] nodeGuidValues = ((SnmpString) table[i][1]).getValue();
        int portIndex = ((SnmpInt) table[i][2]).getValue();
        int portState = ((SnmpInt) table[i][3]).getValue();
        int linkWidth = ((SnmpInt) table[i][4]).getValue();

        AddressId snPrefix = new AddressId(snPrefixValues);
        AddressId guid = new AddressId(nodeGuidValues);
        // Builds the id the same way IbNodeImpl does, so it matches the keys of latestNodes.
        String nodeId = IbNodeImpl.generateId(snPrefix, guid);

        // find the node in the latestNodes map
        node = (IbNode) latestNodes.get(nodeId);

        // If the port is known already:
        // 1. update it
        // 2. add it to the current map
        // Else:
        // 1. add new port to current map
        // 2. add new port to its node

        if (node != null) {
          // Because updateNodes reuses node objects, the port from the last refresh is normally
          // found here, updated in place, and kept. A new port is attached to its node as well as
          // put into the map.
          IbPort port = getPort(node, portIndex);
          IbPortImpl newPort = new IbPortImpl(node, portIndex, portState,
              linkWidth);
          if (port == null) {
            latestPorts.put(newPort.getPortId(), newPort);
            // add port to node
            ((IbNodeImpl) node).addPort(newPort);
          } else {
            ((IbPortImpl) port).update(newPort);
            latestPorts.put(port.getPortId(), port);
          }
        }
      }
    } catch (SnmpException e) {
      e.printStackTrace();
      throw e;
    }
    return latestPorts;
  }

  private Map updateLinks(Map latestNodes, TopologyChanges changes,
      SnmpSession session) throws SnmpException {

    MibNode[] neighborMibNodes = new MibNode[] { NEIGHBOR_SN_PREFIX,
        NEIGHBOR_LOCAL_GUID, NEIGHBOR_LOCAL_PORT_ID, NEIGHBOR_LOCAL_NODE_TYPE,
        NEIGHBOR_REMOTE_GUID, NEIGHBOR_REMOTE_PORT_ID, NEIGHBOR_REMOTE_NODE_TYPE };

    // links from the previous refresh
    Map startMap = new HashMap();
    startMap.putAll(allLinks);
    Map latestLinks = new HashMap();

    try {
      SnmpVar[][] table = SnmpUtil.getTable(neighborMibNodes, session);
      for (int i = 0; i < table.length; i++) {
        byte[] snPrefixValues = ((SnmpString) table[i][0]).getValue();
        byte[] localGuidValues = ((SnmpString) table[i][1]).getValue();
        int localPortIndex = ((SnmpInt) table[i][2]).getValue();
        ((SnmpInt) table[i][3]).getValue();
        byte[] remoteGuidValues = ((SnmpString) table[i][4]).getValue();
        int remotePortIndex = ((SnmpInt) table[i][5]).getValue();
        ((SnmpInt) table[i][6]).getValue();

        AddressId snPrefix = new AddressId(snPrefixValues);
        AddressId localGuid = new AddressId(localGuidValues);
        AddressId remoteGuid = new AddressId(remoteGuidValues);

        String localNodeId = IbNodeImpl.generateId(snPrefix, localGuid);
        String remoteNodeId = IbNodeImpl.generateId(snPrefix, remoteGuid);

        IbNode localNode = (IbNode) latestNodes.get(localNodeId);
        IbNode remoteNode = (IbNode) latestNodes.get(remoteNodeId);

        // A row is dropped when either end node or either port is unknown, so links only ever join
        // ports that exist in this pass.
        if (localNode != null && remoteNode != null) {
          IbPort localPort = localNode.getPort(localPortIndex);
          IbPort remotePort = remoteNode.getPort(remotePortIndex);

          if (localPort != null && remotePort != null) {
            IbLink newLink = new IbLinkImpl(localPort, remotePort);
            String id = newLink.getLinkId();
            // Check for a multiple neighbor entry
            if (latestLinks.containsKey(id)) continue;

            IbLink curLink = (IbLink) startMap.get(id);

            if (curLink != null) {
              startMap.remove(id);
              // update reports whether the stored link differed; only then is it recorded as
              // changed, though it is kept either way.
              if (((IbLinkImpl) curLink).update(newLink))
                changes.linksChanged.add(curLink);
              latestLinks.put(id, curLink);
            } else {
              changes.linksAdded.add(newLink);
              latestLinks.put(id, newLink);
            }

            ((IbPortImpl) localPort).setRemotePort(remotePort);
            ((IbPortImpl) remotePort).setRemotePort(localPort);
          }
        }
      }
      changes.linksRemoved.addAll(startMap.values());
    } catch (SnmpException e) {
      e.printStackTrace();
      throw e;
    }
    return latestLinks;
  }
}
