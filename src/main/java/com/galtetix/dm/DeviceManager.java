package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The main window: the menu bar and tool bar of the open device's ui properties, its physical
 * view and a status line. A menu item's action is given beside its label as
 * menu.CODE.action = KIND:TARGET, where KIND is dialog (a Dialogs factory), actionDialog (a
 * Dialogs factory returning a plain dialog), chassis (a method (JFrame, SnmpSession) of the
 * device's chassis), edit or graph (the dialog of the selected cards or ports) or dm (open,
 * close, exit, help, poll).
 */
public class DeviceManager extends JFrame implements ActionListener, ItemListener {

	public static String _AppName = "Device Manager";
	/** Communities are kept in the recent-device list only when set */
	public static boolean _SavePassword = false;

	public PhysicalView _view;
	JLabel _status = new JLabel(" ");
	Properties _ui;
	Hashtable _menuItems = new Hashtable();
	Hashtable _toolbarButtons = new Hashtable();
	JToolBar _toolbar;
	boolean _deviceUIBuilt;

	public DeviceManager(String title) {
		super(title == null ? _AppName : title);
		_view = new PhysicalView(this);
		// Discover reaches this window and its view through statics, so both are set before any
		// device is opened.
		Discover._Dm = this;
		Discover.getInstance()._view = _view;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_view), BorderLayout.CENTER);
		_status.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		getContentPane().add(_status, BorderLayout.SOUTH);
		// Closing the window goes through exit(), which closes the device before the program ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		try {
			// A missing recent-device file leaves the list empty.
			LastOpened.getInstance().load();
		} catch (IOException ex) {
			// no recent devices yet
		}
	}

	/** Opens a device in this window, closing the one open before. */
	public void open(String deviceName, String readCommunity, String writeCommunity) throws Exception {
		setBusy(true);
		try {
			// The previous device is closed first, so if discover throws, no device is open and
			// _deviceUIBuilt stays false.
			if (_deviceUIBuilt)
				closeDevice();
			Discover.getInstance().discover(deviceName, readCommunity, writeCommunity);
			buildDeviceUI();
			LastOpened lo = LastOpened.getInstance();
			// The device is recorded only after discover and the UI build have both succeeded.
			lo.record(deviceName, readCommunity, writeCommunity);
			try {
				// A failed save is only logged; the device stays open.
				lo.save();
			} catch (IOException ex) {
				SnmpLog.println(LastOpened.FILENAME + ": " + ex.getMessage());
			}
			setTitle(_AppName + " - " + deviceName);
			clearStatus();
			// closeDevice stopped polling, so it is restarted here according to the saved setting.
			PhysicalStatus.getInstance().setStatusTimer(PhysicalStatus._StatusPollTimerEnable);
		} finally {
			// Restores the cursor on failure as well.
			setBusy(false);
		}
	}

	void buildDeviceUI() throws IOException {
		// A fresh Properties is created each time, so no entries from the previous device remain.
		_ui = new Properties();
		Util.load(_ui, Discover._root.getUiPropertiesFile(), Discover._root);
		// buildMenubar and buildToolbar fill these tables, so they are emptied first.
		_menuItems.clear();
		_toolbarButtons.clear();
		setJMenuBar(Util.buildMenubar(_ui, _menuItems, this));
		for (Enumeration e = _menuItems.keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			// The poll checkbox starts in the current polling state.
			if ("dm:poll".equals(_ui.getProperty("menu." + code + ".action")))
				((JMenuItem) _menuItems.get(code)).setSelected(PhysicalStatus._StatusPollTimerEnable);
		}
		// The chassis's code-to-menu map is replaced with this device's items.
		Discover._root.getCodeToMenuMap().clear();
		Discover._root.getCodeToMenuMap().putAll(_menuItems);
		// The old tool bar is removed so that two bars never share NORTH.
		if (_toolbar != null)
			getContentPane().remove(_toolbar);
		_toolbar = Util.buildToolbar(_ui, _toolbarButtons, this);
		if (_toolbar != null)
			getContentPane().add(_toolbar, BorderLayout.NORTH);
		// The chassis starts with an empty selection.
		Discover._root.elementSelectionChanged(new PhysicalElement[0]);
		_deviceUIBuilt = true;
		pack();
	}

	public boolean isDeviceUIBuilt() {
		return _deviceUIBuilt;
	}

	/** Asks for a device and opens it; returns when one is open or the user gave up. */
	public void openAction() {
		openAction(null, null);
	}

	/** The open dialog, with a device name and read community filled in where given. */
	public void openAction(String deviceName, String readCommunity) {
		DeviceConnectData[] recent = LastOpened.getInstance().getLastOpenedDevices();
		final JComboBox device = new JComboBox();
		device.setEditable(true);
		for (int i = 0; i < recent.length; i++)
			device.addItem(recent[i].getDeviceName());
		final JPasswordField rd = new JPasswordField(12);
		final JPasswordField wr = new JPasswordField(12);
		if (deviceName != null)
			device.setSelectedItem(deviceName);
		else if (recent.length > 0)
			device.setSelectedIndex(0);
		// Remembered communities are filled in first, so an explicit readCommunity overrides the
		// remembered one.
		fill(recent, (String) device.getSelectedItem(), rd, wr);
		if (readCommunity != null)
			rd.setText(readCommunity);
		// Choosing another device refills both communities from the recent list.
		device.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fill(LastOpened.getInstance().getLastOpenedDevices(), (String) device.getSelectedItem(), rd, wr);
			}
		});
		JCheckBox save = new JCheckBox("Remember communities", _SavePassword);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		String[] labels = { "Device:", "Read community:", "Write community:" };
		Component[] fields = { device, rd, wr };
		for (int i = 0; i < labels.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			p.add(new JLabel(labels[i]), c);
			c.gridx = 1;
			p.add(fields[i], c);
		}
		c.gridy = 3;
		p.add(save, c);

		// the window shows the splash, or the device open before, behind the dialog
		if (!isShowing()) {
			Util.centerOnScreen(this);
			setVisible(true);
		}
		// Repeats the dialog with the fields kept after a failed open. It returns on cancel, on an
		// empty name or after a successful open.
		while (true) {
			int answer = JOptionPane.showConfirmDialog(this, p, "Open Device",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			Object name = device.getSelectedItem();
			if (answer != JOptionPane.OK_OPTION || name == null || name.toString().trim().length() == 0)
				return;
			// Set before open, which records the device, so the record follows the user's choice
			// even if the open later fails.
			_SavePassword = save.isSelected();
			try {
				open(name.toString().trim(), new String(rd.getPassword()), new String(wr.getPassword()));
				return;
			} catch (Exception ex) {
				Util.errorMessage(this, ex);
			}
		}
	}

	/**
	 * The open dialog; when it leaves no device open (a failed open has closed the one before),
	 * the program ends.
	 */
	public void openOrExit() {
		openAction();
		if (!_deviceUIBuilt)
			exit();
	}

	static void fill(DeviceConnectData[] recent, String name, JPasswordField rd, JPasswordField wr) {
		// The defaults stay when no recent entry matches or when the entry has no community. With
		// duplicate names, the last matching entry wins.
		rd.setText("public");
		wr.setText("private");
		for (int i = 0; i < recent.length; i++)
			if (recent[i].getDeviceName().equals(name)) {
				if (recent[i].getReadCommunity() != null)
					rd.setText(recent[i].getReadCommunity());
				if (recent[i].getWriteCommunity() != null)
					wr.setText(recent[i].getWriteCommunity());
			}
	}

	/** Closes the open device: its polling, dialogs, session and view. */
	public void closeDevice() {
		// Polling stops before the session is closed.
		PhysicalStatus.getInstance().setStatusTimer(false);
		PhysicalStatus.getInstance().clear();
		DialogListener.getInstance().closeDeviceDialogs();
		if (Discover._root != null)
			Discover._root.closeDevice();
		_view.setRegisteredForTraps(false);
		Discover.getSession().close();
		_view.clear();
		_deviceUIBuilt = false;
		setTitle(_AppName);
	}

	public void exit() {
		// Closes the device, and with it the session, before the JVM exits.
		if (_deviceUIBuilt)
			closeDevice();
		dispose();
		System.exit(0);
	}

	/** Runs the action of a menu item or tool bar button. */
	public void actionPerformed(ActionEvent e) {
		// A menu action wins over a tool bar action with the same code. Before any device is open,
		// _ui is null and events are ignored.
		String action = _ui == null ? null : _ui.getProperty("menu." + e.getActionCommand() + ".action");
		if (action == null)
			action = _ui == null ? null : _ui.getProperty("toolbar." + e.getActionCommand() + ".action");
		if (action != null)
			runAction(action);
	}

	/** A checkbox item's action gets its state. */
	public void itemStateChanged(ItemEvent e) {
		String code = ((javax.swing.AbstractButton) e.getSource()).getActionCommand();
		// Only poll items act here. The choice is kept in the static, so later opens restart
		// polling the same way.
		if ("dm:poll".equals(_ui.getProperty("menu." + code + ".action"))) {
			PhysicalStatus._StatusPollTimerEnable = e.getStateChange() == ItemEvent.SELECTED;
			PhysicalStatus.getInstance().setStatusTimer(PhysicalStatus._StatusPollTimerEnable);
		}
	}

	void runAction(String action) {
		// The action must contain ':'; without one, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int colon = action.indexOf(':');
		// For example, "dialog:showTraps" gives kind "dialog" and target "showTraps".
		String kind = action.substring(0, colon), target = action.substring(colon + 1);
		// Any kind not named here is handled by its target alone. "poll" matches no branch and is
		// handled in itemStateChanged, and unknown targets are ignored.
		if (kind.equals("dialog"))
			DialogListener.getInstance().dialogAction(target);
		else if (kind.equals("actionDialog"))
			DialogListener.getInstance().actionDialogAction(target);
		else if (kind.equals("chassis"))
			chassisAction(target);
		else if (kind.equals("edit") || kind.equals("graph"))
			selectionAction(kind.equals("edit"), target.equals("port"));
		else if (target.equals("open"))
			openOrExit();
		else if (target.equals("close")) {
			closeDevice();
			// If the user cancels the open dialog, the program ends.
			openOrExit();
		} else if (target.equals("exit"))
			exit();
		else if (target.equals("help"))
			helpAction("helptoc", this);
	}

	/** Calls a method (JFrame, SnmpSession) of the chassis. */
	void chassisAction(String method) {
		try {
			// Finds only a public method with exactly the parameters (JFrame, SnmpSession).
			Method m = Discover._root.getClass().getMethod(method, new Class[] { JFrame.class, SnmpSession.class });
			m.invoke(Discover._root, new Object[] { this, Discover.getSession() });
		} catch (InvocationTargetException ex) {
			Util.errorMessage(this, method + ": " + ex.getTargetException());
		} catch (Exception ex) {
			Util.errorMessage(this, method + ": " + ex);
		}
	}

	/** The edit or graph dialog of the selected elements: one dialog over all of them. */
	void selectionAction(boolean edit, boolean isPort) {
		PhysicalElement[] selected = _view.getSelection();
		if (selected.length == 0)
			return;
		// The first selected element decides the dialog for the whole selection.
		String method = edit ? selected[0].getEditDialog() : selected[0].getGraphDialog();
		if (method == null)
			return;
		// A single element uses the reusable per-method dialog, while several elements always get
		// a new one.
		if (selected.length == 1)
			DialogListener.getInstance().dialogAction(method, selected[0]);
		else {
			Array indices = new Array(selected.length);
			for (int i = 0; i < selected.length; i++)
				indices.addElement(selected[i].getIndex());
			DialogListener.getInstance().dialogAction(method, indices, isPort);
		}
	}

	/** Asks for a file; mode 2 saves (asking before replacing a file). Null when cancelled. */
	public File getSelectedFile(Component parent, int mode, File dflt, FileFilter filter) {
		JFileChooser chooser = new JFileChooser();
		if (filter != null)
			chooser.setFileFilter(filter);
		if (dflt != null)
			chooser.setSelectedFile(dflt);
		int answer = mode == 2 ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (answer != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		// Only save mode asks before replacing an existing file.
		if (mode == 2 && file.exists()
			&& !Util.confirmMessage(parent, _AppName, file.getName() + " exists. Replace it?"))
			return null;
		return file;
	}

	/**
	 * Shows the help page of an id (help/ID.html, written by HelpBuilder), whose links open in the
	 * same window, or a message when there is none.
	 */
	public void helpAction(String helpId, Component owner) {
		// The page is looked up on the class path, and a missing page gives a message rather than
		// an exception.
		URL page = Util.getClazz().getResource("/com/renlara/dm/help/" + helpId + ".html");
		if (page == null) {
			JOptionPane.showMessageDialog(owner, "No help page for " + helpId, _AppName,
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			// pages load before they show: loaded in the background, a table could miss its last rows
			final JEditorPane pane = new JEditorPane();
			pane.setEditorKit(new HTMLEditorKit() {
				public Document createDefaultDocument() {
					AbstractDocument doc = (AbstractDocument) super.createDefaultDocument();
					doc.setAsynchronousLoadPriority(-1);
					return doc;
				}
			});
			pane.setPage(page);
			pane.setEditable(false);
			pane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only clicks follow a link; entering and leaving a link are ignored.
					if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
						return;
					try {
						pane.setPage(e.getURL());
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(pane, "No help page " + e.getDescription(), _AppName,
							JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
			JDialog d = new JDialog(this, "Help - " + helpId);
			// Each help request creates a new dialog, which is disposed of when closed.
			d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			d.getContentPane().add(new JScrollPane(pane));
			d.setSize(600, 500);
			Util.centerOverComponent(owner, d);
			d.setVisible(true);
		} catch (IOException ex) {
			Util.errorMessage(owner, ex);
		}
	}

	public void setStatus(String text) {
		// Empty text is shown as a space, so the status line keeps its height.
		_status.setText(text == null || text.length() == 0 ? " " : text);
	}

	public String getStatus() {
		// Trimmed, so the placeholder space reads as "".
		return _status.getText().trim();
	}

	public void clearStatus() {
		setStatus(null);
	}

	public void setBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
