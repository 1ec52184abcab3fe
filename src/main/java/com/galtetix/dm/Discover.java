package com.galtetix.dm;

import com.galtetix.lib.jnm.IfIndexIf;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpNull;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;
import com.renlara.dm.AbstractChassis;
import com.renlara.dm.DmId;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;

import javax.swing.ImageIcon;

/**
 * Finds out what device is at an address and builds its physical view: opens the SNMP session,
 * loads the MIB, reads sysObjectID and sysDescr, has DmId pick the chassis and builds the element
 * tree from the chassis's children.
 */
public class Discover {

	/**
	 * These statics describe the current device. discover replaces them only after every check has
	 * passed, so a failed discover leaves the previous device's values. _MaxVarBindInPDU stays 60
	 * until a chassis supplies its own limit.
	 */
	public static SnmpOID _SysObjectID;
	public static SnmpSession _Session = new SnmpSession();
	public static DeviceManager _Dm;
	public static int _MaxVarBindInPDU = 60;
	public static AbstractChassis _root;
	public static IfIndexIf _IfIndexIf;
	public static String _DeviceName;
	static String _SysDescr;
	static boolean _Trace;
	static Discover _Instance;

	public PhysicalView _view;

	public static Discover getInstance() {
		if (_Instance == null)
			_Instance = new Discover();
		return _Instance;
	}

	public static String getDeviceName() {
		return _DeviceName;
	}

	public static SnmpSession getSession() {
		return _Session;
	}

	public static void setTrace(boolean on) {
		_Trace = on;
	}

	public static String getSysDescr() {
		return _SysDescr;
	}

	public static AbstractChassis getRoot() {
		return _root;
	}

	public PhysicalView getView() {
		return _view;
	}

	/** Loads the program's MIB once. */
	public static void loadMib() throws IOException, ClassNotFoundException {
		// Later discover calls reuse the MIB already loaded.
		if (MibNode.mibsLoaded())
			return;
		InputStream in = Util.getClazz().getResourceAsStream("/com/renlara/dm/mib.dat");
		if (in == null)
			throw new IOException("mib.dat not found");
		ObjectInputStream ois = new ObjectInputStream(in);
		MibNode.load(ois);
		ois.close();
	}

	/**
	 * Opens the session to a device and builds its view. Throws when the device does not answer,
	 * is not supported, or its chassis cannot be loaded.
	 */
	public void discover(String deviceName, String readCommunity, String writeCommunity) throws Exception {
		loadMib();
		// Any earlier session is closed before its address and communities are replaced for the
		// new device.
		_Session.close();
		_Session.setAddress(InetAddress.getByName(deviceName));
		_Session.setRemotePort(SnmpSession.PORT);
		_Session.setReadCommunity(readCommunity);
		_Session.setWriteCommunity(writeCommunity);
		_Session.setVersion(1); // v2c
		_Session.open();

		SnmpVar oid, descr;
		try {
			// Both scalars are read at instance 0. A timeout on either one closes the session and
			// ends discovery.
			oid = _Session.get(new SnmpOID(MibNode.get("sysObjectID").getOid(), 0));
			descr = _Session.get(new SnmpOID(MibNode.get("sysDescr").getOid(), 0));
		} catch (SnmpTimeoutException ex) {
			_Session.close();
			throw new SnmpException(deviceName + " does not answer (check the device name and the read community)");
		}
		// sysObjectID must come back as an OID and sysDescr must not be a null value. Otherwise
		// nothing further is read or changed.
		if (!(oid instanceof SnmpOID) || descr instanceof SnmpNull) {
			_Session.close();
			throw new SnmpException(deviceName + ": no sysObjectID or sysDescr");
		}
		if (_Trace)
			SnmpLog.println("discover " + deviceName + ": " + oid + " " + descr);

		AbstractChassis root = DmId.getChassis((SnmpOID) oid, descr.toString());
		if (root == null) {
			_Session.close();
			throw new SnmpException(deviceName + ": the chassis classes for " + oid + " could not be loaded");
		}
		_SysObjectID = (SnmpOID) oid;
		_SysDescr = descr.toString();
		_DeviceName = deviceName;
		_root = root;
		// The chassis also serves as the interface index mapper that the forms use for port names.
		_IfIndexIf = root;
		_MaxVarBindInPDU = root.getMaxVarBindInPDU();
		// The first queries go out as v2c. From here on the chassis decides: 1 for v2c, 0
		// otherwise.
		_Session.setVersion(root.isVersion2c() ? 1 : 0);

		DialogListener._Dm = _Dm;
		DialogListener.getInstance()._dialogClass = root.getDialogClass();
		// The view is built before endDiscovery and before traps are registered for the session.
		createPhysicalView(root);
		root.endDiscovery();
		root.trapRegister(_Session);
	}

	/** Discovers the open device again, after a reboot or a change of cards. */
	public void rediscover() {
		try {
			_view.clear();
			// This reuses the chassis from the last discover. Any exception, including one from a
			// missing chassis or view, is logged and shown in the status line instead of thrown.
			createPhysicalView(_root);
		} catch (Exception ex) {
			SnmpLog.println("rediscover: " + ex);
			_Dm.setStatus("rediscover: " + ex.getMessage());
		}
	}

	/**
	 * Builds the view of an element and all it holds: each element gets its index, its bitmap and
	 * its place relative to its parent, and is added to the view's element list.
	 */
	public void createPhysicalView(PhysicalElement root) {
		// the status poll is built anew for the new elements
		PhysicalStatus.getInstance().clear();
		// The element list is rebuilt from scratch. The selection is cleared because it refers to
		// the old elements.
		_view._elements = new Array();
		_view._selection.clear();
		addElement(root, null, new Point(0, 0), root._index);
		// The off-screen image takes the root bitmap's size, so children placed beyond it are cut
		// off.
		Rectangle r = root._rect;
		java.awt.Graphics g = _view.createOffScreenImage(r.width, r.height);
		// Elements are listed parent before children, so children are painted over their parent.
		for (int i = 0; i < _view._elements.size(); i++) {
			PhysicalElement e = (PhysicalElement) _view._elements.elementAt(i);
			if (e._image != null)
				g.drawImage(e._image, e._rect.x, e._rect.y, _view);
		}
		g.dispose();
		_view.revalidate();
		_view.repaint();
	}

	void addElement(PhysicalElement e, PhysicalElement parent, Point at, int[] index) {
		e._parent = parent;
		e._index = index;
		e.setView(_view);
		e._image = loadBitmap(e.getBitmap());
		// An element without a bitmap gets a zero-size rectangle at its position.
		e._rect = new Rectangle(at.x, at.y, e._image == null ? 0 : e._image.getWidth(_view),
			e._image == null ? 0 : e._image.getHeight(_view));
		_view._elements.addElement(e);
		if (_Trace)
			SnmpLog.println("element " + e + " at " + e._rect);

		Class[] children = e.getChildren();
		for (int c = 0; children != null && c < children.length; c++) {
			int[][] pos = e.getChildPos(children[c]);
			Class[] subs = e.getChildSubclass(children[c]);
			// Positions and subclasses are paired by slot, and the loop stops at the shorter
			// array. A null subclass marks an empty slot.
			for (int i = 0; subs != null && i < subs.length && i < pos.length; i++) {
				if (subs[i] == null)
					continue;
				// A child that cannot be created is logged and skipped, and its siblings are still
				// added.
				try {
					PhysicalElement child = (PhysicalElement) subs[i].newInstance();
					addElement(child, e, new Point(at.x + pos[i][0], at.y + pos[i][1]), e.getChildIndex(children[c], i));
				} catch (Exception ex) {
					SnmpLog.println(subs[i].getName() + ": " + ex);
				}
			}
		}
	}

	/** A bitmap of /bitmaps/, loaded once and shared by the elements that show it */
	Image loadBitmap(String name) {
		// A null name gives a null image, which leaves the element undrawn.
		ImageIcon icon = name == null ? null : Util.loadIcon("bitmaps/" + name);
		return icon == null ? null : icon.getImage();
	}

	/** Reads an image and waits until it is loaded. */
	public Image getImage(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		Image image = Toolkit.getDefaultToolkit().createImage(bytes.toByteArray());
		MediaTracker tracker = new MediaTracker(_view);
		tracker.addImage(image, 0);
		// An interrupt ends the wait early, and the image is returned either way.
		try {
			tracker.waitForID(0);
		} catch (InterruptedException ex) {
		}
		return image;
	}
}
