/*
 * A Swing window that reads InfiniBand topologies through the session's topology manager and draws
 * each subnet as a map in its own tab. The constructor builds the window, registers it as the
 * manager's listener and draws whatever topologies the manager already holds. It then puts the
 * session's device at the head of the device list and opens the device dialog. On OK the manager
 * gets the list and is read on a background thread. The manager's change callback redraws every
 * tab on the event thread. Selecting a vertex or an edge in a map fills the shared details pane
 * with that node's or link's text.
 */
package com.renlara.tm;

import com.renlara.lib.map.Edge;
import com.renlara.lib.map.MapModel;
import com.renlara.lib.map.MapPanel;
import com.renlara.lib.map.MapSelectionEvent;
import com.renlara.lib.map.MapSelectionListener;
import com.renlara.lib.map.Vertex;
import com.renlara.mo.IbLink;
import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;
import com.renlara.mo.IbTopology;
import com.renlara.mo.IbTopologyListener;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MOFactory;
import com.renlara.mo.MoException;
import com.renlara.mo.TsIbTopologyManager;
import com.renlara.mo.TsSwitchNode;
import com.galtetix.dm.DeviceConnectData;
import com.galtetix.dm.Discover;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The InfiniBand topology of a set of switch chassis: asks for the devices (the current one
 * first), hands them to the session's topology manager and draws each subnet on a map, chassis
 * and switches as boxes, adapters as ovals. A click on a node or link shows its details.
 */
public class TopologyManager extends JFrame implements IbTopologyListener {

	/**
	 * The map colours: chassis (TsSwitchNode) vertices use the first, other nodes of switch type
	 * the second, and every remaining node the third, drawn as an oval.
	 */
	static final Color CHASSIS_COLOR = new Color(255, 190, 90);
	static final Color SWITCH_COLOR = new Color(150, 190, 240);
	static final Color CA_COLOR = new Color(170, 225, 160);

	private SnmpSession session;
	private TsIbTopologyManager manager;
	private DeviceListDialog deviceDialog;

	private JTabbedPane tabs;
	private JTextArea details;
	private JLabel status;
	private JButton refreshBtn;
	private JButton devicesBtn;

	public TopologyManager(JFrame parent, SnmpSession session) {
		super("Topology Manager");
		this.session = session;
		// The window registers as this manager's listener in the constructor and unregisters in
		// dispose.
		manager = MOFactory.getTopoManager(session);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initUI();
		manager.addTopologyListener(this);
		// Draws the topologies the manager already has, so the window is filled before any new
		// read.
		showTopologies();

		deviceDialog = new DeviceListDialog(parent);
		deviceDialog.setDeviceData(currentDeviceFirst(deviceDialog.getDeviceData()));
		// If the user cancels here, the window keeps the tabs drawn above and no read starts.
		devicesAction();
	}

	protected void initUI() {
		tabs = new JTabbedPane();
		tabs.setPreferredSize(new Dimension(560, 440));

		details = new JTextArea(20, 28);
		details.setEditable(false);
		details.setLineWrap(true);
		details.setWrapStyleWord(true);
		details.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, new JScrollPane(details));
		// A resize weight of 1.0 gives all extra width to the map tabs, so the details pane keeps
		// its width.
		split.setResizeWeight(1.0);

		refreshBtn = new JButton("Refresh");
		devicesBtn = new JButton("Devices...");
		JButton closeBtn = new JButton("Close");
		// One listener serves all three buttons; any source other than Refresh or Devices is the
		// Close button and disposes the window.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == refreshBtn)
					refresh();
				else if (source == devicesBtn)
					devicesAction();
				else
					dispose();
			}
		};
		refreshBtn.addActionListener(listener);
		devicesBtn.addActionListener(listener);
		closeBtn.addActionListener(listener);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttons.add(refreshBtn);
		buttons.add(devicesBtn);
		buttons.add(closeBtn);

		status = new JLabel(" ");
		JPanel bottom = new JPanel(new BorderLayout(10, 0));
		bottom.add(status, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.EAST);
		bottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel main = new JPanel(new BorderLayout());
		main.add(split, BorderLayout.CENTER);
		main.add(bottom, BorderLayout.SOUTH);
		setContentPane(main);
	}

	/**
	 * The device list with the device of the session first: added when it is missing, and given
	 * the session's community when the list keeps none for it.
	 */
	DeviceConnectData[] currentDeviceFirst(DeviceConnectData[] data) {
		// Only the first entry whose address matches the session's is taken out. Later matches
		// stay in place, and an entry whose name does not resolve is kept as an ordinary device.
		Vector list = new Vector();
		DeviceConnectData current = null;
		for (int i = 0; i < data.length; i++) {
			try {
				if (current == null && data[i].getDeviceAddress().equals(session.getAddress())) {
					current = data[i];
					continue;
				}
			} catch (UnknownHostException e) {
				// a name that does not resolve is not the current device
			}
			list.addElement(data[i]);
		}
		// Example: for [A, B, C] where B is the session's device with an empty read community, B
		// is replaced by a new entry with B's name and the session's community for both fields,
		// giving [B', A, C]. If no entry matched, the name is taken from the discovered device
		// name or, failing that, the session's host address.
		if (current == null || current.getReadCommunity() == null || current.getReadCommunity().length() == 0) {
			String name = current != null ? current.getDeviceName()
				: Discover._DeviceName != null ? Discover._DeviceName : session.getHostAddress();
			current = new DeviceConnectData(name, session.getReadCommunity(), session.getReadCommunity());
		}
		// Index 0 puts the current device first, ahead of the rest in their original order.
		list.insertElementAt(current, 0);
		DeviceConnectData[] all = new DeviceConnectData[list.size()];
		list.copyInto(all);
		return all;
	}

	/** Lets the user edit the device list; on OK the manager takes it and the topology is read */
	protected void devicesAction() {
		Util.centerOnScreen(deviceDialog);
		deviceDialog.show();
		if (!deviceDialog.didUserCancel()) {
			// The manager takes the edited list before refresh, so the read uses the new devices.
			manager.setTsDevices(deviceDialog.getDeviceData());
			refresh();
		}
	}

	/** Reads the topologies in the background; the manager's event redraws them */
	protected void refresh() {
		// The buttons stay disabled until the read ends, so a second read or a device edit cannot
		// start while one is running.
		setBusy(true);
		status.setText("Reading the topology...");
		new Thread(new Runnable() {
			public void run() {
				String error = null;
				try {
					// This runs off the event thread, and a successful read redraws only through
					// topologyChanged. Any UI work from this thread goes through invokeLater.
					manager.refreshTopology();
				} catch (MoException e) {
					error = e.getMessage();
				}
				// The final copy is needed so the anonymous Runnable below can capture the error
				// message. setBusy(false) runs whether or not the read failed.
				final String msg = error;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setBusy(false);
						if (msg != null) {
							status.setText("Topology not read: " + msg);
							Util.errorMessage(TopologyManager.this, msg);
						}
					}
				});
			}
		}).start();
	}

	void setBusy(boolean busy) {
		refreshBtn.setEnabled(!busy);
		devicesBtn.setEnabled(!busy);
		setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	public void topologyChanged() {
		// The manager may call this from the refresh thread, so the redraw is moved onto the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showTopologies();
			}
		});
	}

	/** A map for each topology of the manager, in a tab named after its master subnet manager */
	protected void showTopologies() {
		List sorted;
		// The list is copied under the manager's lock. Sorting and map building then use the copy
		// outside the lock.
		synchronized (manager.getLockObj()) {
			sorted = new ArrayList(manager.getAllTopologies());
		}
		// Sorting by tab title keeps the tab order stable between redraws. Topologies without a
		// master SM all sort under the same title "subnet".
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return getTitle((IbTopology) a).compareTo(getTitle((IbTopology) b));
			}
		});

		// Every map is rebuilt, and the details text is cleared because no selection survives the
		// rebuild.
		tabs.removeAll();
		details.setText("");
		for (Iterator i = sorted.iterator(); i.hasNext();) {
			IbTopology topo = (IbTopology) i.next();
			tabs.addTab(getTitle(topo), createMap(topo));
		}
		if (sorted.isEmpty())
			status.setText("No master subnet manager among the enabled devices.");
		else
			status.setText(sorted.size() == 1 ? "1 subnet." : sorted.size() + " subnets.");
	}

	/** The master SM chassis and the subnet prefix */
	String getTitle(IbTopology topo) {
		// Example title: a master chassis labelled by its device name, followed by the subnet
		// prefix in parentheses.
		IbNode master = topo.getMasterSmNode();
		if (master == null)
			return "subnet";
		return getLabel(master) + " (" + master.getSubnetPrefix() + ")";
	}

	/** A map panel of a topology's nodes and links, showing the details of what is selected */
	protected MapPanel createMap(final IbTopology topo) {
		MapModel model = new MapModel(getTitle(topo));
		// Maps node ids to their vertices so links can be joined to the vertices of their end
		// nodes.
		Hashtable vertices = new Hashtable(); // node id -> Vertex
		// Nodes and links are read under the topology's lock, so both loops see the same state.
		synchronized (topo.getLockObj()) {
			for (Iterator i = topo.getAllNodes().iterator(); i.hasNext();) {
				IbNode node = (IbNode) i.next();
				// The IbNode is kept as the vertex's user object and read back when the vertex is
				// selected.
				Vertex v = new Vertex(node.getNodeId(), getLabel(node), node);
				if (node instanceof TsSwitchNode) {
					v.setShape(Vertex.SHAPE_BOX);
					v.setColor(CHASSIS_COLOR);
				} else if (node.getNodeType() == IbNode.TYPE_SWITCH) {
					v.setShape(Vertex.SHAPE_BOX);
					v.setColor(SWITCH_COLOR);
				} else
					v.setColor(CA_COLOR);
				model.add(v);
				vertices.put(node.getNodeId(), v);
			}
			for (Iterator i = topo.getAllLinks().iterator(); i.hasNext();) {
				IbLink link = (IbLink) i.next();
				Vertex from = (Vertex) vertices.get(link.getSrcPort().getParentNode().getNodeId());
				Vertex to = (Vertex) vertices.get(link.getDestPort().getParentNode().getNodeId());
				// A link whose end node is not among the topology's nodes gets no edge.
				if (from != null && to != null)
					model.add(new Edge(link.getLinkId(), from, to, link));
			}
		}

		final MapPanel map = new MapPanel(model);
		map.getSelectionModel().addMapSelectionListener(new MapSelectionListener() {
			public void vertexSelectionChanged(MapSelectionEvent e) {
				Vertex[] sel = e.getSelection();
				// Only the first selected vertex is shown. When vertices are deselected while an
				// edge is selected, the link's text stays.
				if (sel.length > 0)
					details.setText(getNodeDetails(topo, (IbNode) sel[0].getUserObject()));
				else if (map.getSelectedEdge() == null)
					details.setText("");
				// Moves the caret to the top, so long text is shown from its start.
				details.setCaretPosition(0);
			}
		});
		map.addPropertyChangeListener("selectedEdge", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Edge edge = (Edge) e.getNewValue();
				// A null new edge leaves the text alone; clearing is left to the vertex listener.
				if (edge != null) {
					details.setText(getLinkDetails((IbLink) edge.getUserObject()));
					details.setCaretPosition(0);
				}
			}
		});
		return map;
	}

	/** A chassis by its device name, other nodes by their description or GUID */
	static String getLabel(IbNode node) {
		if (node instanceof TsSwitchNode)
			return ((TsSwitchNode) node).getDeviceName();
		String descr = node.getDescription();
		// A null or empty description falls back to the node GUID.
		return descr == null || descr.length() == 0 ? node.getNodeGuid().toString() : descr;
	}

	/** A port by its number; a chassis port by card/port */
	static String getPortLabel(IbPort port) {
		if (port.getParentNode() instanceof TsSwitchNode) {
			// For a chassis node, the port number is wrapped in InterfacePortId and its string
			// form is used.
			InterfacePortId id = new InterfacePortId(port.getPortNum());
			return "port " + id;
		}
		return "port " + port.getPortNum();
	}

	static String getEnumLabel(String name, int value) {
		MibNode node = MibNode.get(name);
		// When the MIB node is unknown or has no enumerations, the plain decimal value is shown,
		// so 4 becomes "4".
		if (node == null || node.getEnums() == null)
			return Integer.toString(value);
		return MibEnum.getLabel(node.getEnums(), value);
	}

	String getNodeDetails(IbTopology topo, IbNode node) {
		StringBuffer sb = new StringBuffer();
		sb.append(getLabel(node)).append('\n');
		if (node instanceof TsSwitchNode) {
			TsSwitchNode sw = (TsSwitchNode) node;
			sb.append("Device: ").append(sw.getDeviceAddress().getHostAddress()).append('\n');
			if (node.getDescription() != null)
				sb.append("Switch: ").append(node.getDescription()).append('\n');
		}
		// The master check compares by identity with the topology's master node.
		if (node == topo.getMasterSmNode())
			sb.append("Master subnet manager\n");
		sb.append("Type: ").append(getEnumLabel("smNodeType", node.getNodeType())).append('\n');
		sb.append("Node GUID: ").append(node.getNodeGuid()).append('\n');
		sb.append("Subnet prefix: ").append(node.getSubnetPrefix()).append('\n');
		sb.append("Ports: ").append(node.getNumPorts()).append('\n');

		sb.append("\nLinks:\n");
		for (Iterator i = node.getPorts().iterator(); i.hasNext();) {
			IbPort port = (IbPort) i.next();
			IbPort remote = port.getRemotePort();
			// A port with no remote port has no link and is left out of the list.
			if (remote == null)
				continue;
			sb.append("  ").append(getPortLabel(port)).append(" (")
				.append(getEnumLabel("smPortState", port.getLinkState())).append(", ")
				.append(getEnumLabel("smPortLinkWidthActive", port.getLinkWidth())).append(") to ")
				.append(getLabel(remote.getParentNode())).append(' ').append(getPortLabel(remote)).append('\n');
		}

		if (node instanceof TsSwitchNode) {
			// Lists the chassis's internal nodes from a copy. The section is omitted when the
			// chassis has none.
			List inside = new ArrayList(((TsSwitchNode) node).getInternalNodes());
			if (!inside.isEmpty()) {
				sb.append("\nInside the chassis:\n");
				for (int i = 0; i < inside.size(); i++) {
					IbNode n = (IbNode) inside.get(i);
					sb.append("  ").append(getLabel(n)).append(" (").append(n.getNodeGuid()).append(")\n");
				}
			}
		}
		return sb.toString();
	}

	String getLinkDetails(IbLink link) {
		StringBuffer sb = new StringBuffer("Link\n");
		// Both ends are written with the same block, source first, then destination.
		IbPort[] ends = { link.getSrcPort(), link.getDestPort() };
		for (int i = 0; i < ends.length; i++) {
			IbPort port = ends[i];
			sb.append('\n').append(getLabel(port.getParentNode())).append('\n');
			sb.append("  ").append(getPortLabel(port)).append('\n');
			sb.append("  State: ").append(getEnumLabel("smPortState", port.getLinkState())).append('\n');
			sb.append("  Width: ").append(getEnumLabel("smPortLinkWidthActive", port.getLinkWidth())).append('\n');
			sb.append("  Node GUID: ").append(port.getParentNode().getNodeGuid()).append('\n');
		}
		return sb.toString();
	}

	public void dispose() {
		// Unregistering stops the manager from calling back into a disposed window.
		manager.removeTopologyListener(this);
		super.dispose();
	}
}
