package com.galtetix.dm;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.util.Array;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A device dialog: its DMPanels, one a tab (a single panel fills the dialog without tabs). A
 * panel is built when the dialog gets its index and reads its values when it is shown.
 */
public class DMDialog extends JDialog {

	/** The panels, in the order of their tabs */
	public Array _tabPanels = new Array();
	/** The dialog shows several instances (setMultipleIndeces) */
	public boolean _isMultiple;
	/** ... and the instances are ports */
	public boolean _isMultiplePort;
	/** The instances (int[]) of a dialog of several instances */
	protected Array _multipleIndeces;
	protected SnmpSession _session;
	protected JTabbedPane _tabs;
	/** The title before setTitle(PhysicalElement, String) added the element */
	String _baseTitle;

	/** Both may be null */
	public DMDialog(JFrame parent, SnmpSession session) {
		// The dialog is modeless, so it stays open beside its parent.
		super(parent, (String) null, false);
		_session = session;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// The first panel reads its values only once the window opens. Other panels wait
				// until their tab is chosen.
				refresh(getSelectedPanel());
			}
		});
	}

	// ###############################################################
	// Panels
	// ###############################################################

	public void setAttr(DMPanel panel, String title, String prefix, String helpId) {
		setAttr(panel, title, prefix == null ? null : new String[] { prefix }, helpId, null);
	}

	/** prefix is used when prefixes is null */
	public void setAttr(DMPanel panel, String title, String prefix, String[] prefixes, String helpId,
			Properties units) {
		// prefixes wins when given. prefix is wrapped only when prefixes is null, and if both are
		// null the panel has no prefixes.
		setAttr(panel, title, prefixes != null || prefix == null ? prefixes : new String[] { prefix }, helpId,
				units);
	}

	/**
	 * Adds a panel as the next tab. title names the tab, prefixes are removed from the variable
	 * names in the labels, helpId names the help page, units (var -> units) are added to
	 * DMPanel._Units; units may be null.
	 */
	public void setAttr(DMPanel panel, String title, String[] prefixes, String helpId, Properties units) {
		// _parent is set first so the panel can reach this dialog's session, close and repack.
		panel._parent = this;
		panel._title = title;
		panel._prefixes = prefixes;
		panel._help = helpId;
		if (units != null)
			DMPanel._Units.putAll(units);
		_tabPanels.addElement(panel);
		if (_tabPanels.size() == 1) {
			// A single panel goes in without a tab strip. The tabbed pane is made only when a
			// second panel arrives.
			getContentPane().add(panel.getPage(), BorderLayout.CENTER);
			return;
		}
		if (_tabs == null) {
			// the second panel: the first moves into a tab
			DMPanel first = (DMPanel) _tabPanels.elementAt(0);
			// The page must leave the content pane before it goes into a tab, since a component
			// has only one parent.
			getContentPane().remove(first.getPage());
			_tabs = new JTabbedPane();
			_tabs.addTab(first._title, first.getPage());
			_tabs.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Tab changes while hidden, for example during setup, read nothing;
					// windowOpened covers the first showing.
					if (isShowing())
						refresh(getSelectedPanel());
				}
			});
			getContentPane().add(_tabs, BorderLayout.CENTER);
		}
		_tabs.addTab(title, panel.getPage());
	}

	/** The panel shown, null if there is none */
	DMPanel getSelectedPanel() {
		if (_tabPanels.size() == 0)
			return null;
		if (_tabs == null)
			return (DMPanel) _tabPanels.elementAt(0);
		for (int i = 0; i < _tabPanels.size(); i++) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			// Panels are matched by their page component, which is what each tab holds.
			if (p.getPage() == _tabs.getSelectedComponent())
				return p;
		}
		return null;
	}

	/** Builds the panel if needed */
	void build(DMPanel panel) {
		if (panel.isBuilt())
			return;
		try {
			panel.build();
		} catch (SnmpException ex) {
			// A failed build shows in the status line and leaves the panel unbuilt, so the next
			// refresh tries again.
			panel.setErrorStatus(ex.getMessage());
		}
	}

	/** Builds the panel and reads its values if they are due */
	void refresh(DMPanel panel) {
		if (panel == null)
			return;
		build(panel);
		if (panel._needsRefresh && panel.isBuilt()) {
			// The flag is cleared before get, so the panel reads once until it is marked again. A
			// panel that failed to build keeps the flag.
			panel._needsRefresh = false;
			panel.get();
		}
	}

	// ###############################################################
	// Instances
	// ###############################################################

	/** Hands the index to each panel; each reads its values when next shown */
	public void setIndex(int[] index) {
		_isMultiple = false;
		boolean use = false;
		for (int i = 0; i < _tabPanels.size(); i++) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			p.setIndex(index);
			p._needsRefresh = true;
			// Every panel is built here, shown or not; a build error only reaches its own status
			// line.
			build(p);
			use |= p._useVar != null;
		}
		// The use tests query the agent, so they run only when some panel asked for one.
		if (use)
			evaluateUse();
	}

	/**
	 * Shows several instances (int[] each), one a row; panels that show one instance only are
	 * left out.
	 */
	public void setMultipleIndeces(Array indeces, boolean isPort) {
		_isMultiple = true;
		_isMultiplePort = isPort;
		_multipleIndeces = indeces;
		// The loop runs backwards so that removing an entry does not skip the next one.
		for (int i = _tabPanels.size() - 1; i >= 0; i--) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			if (p._noMultiple) {
				_tabPanels.removeElementAt(i);
				if (_tabs != null)
					_tabs.remove(p.getPage());
				else
					getContentPane().remove(p.getPage());
				// A removed panel loses its dialog, so isMultiple is false for it and getSession
				// falls back to the default session.
				p._parent = null;
			}
		}
		for (int i = 0; i < _tabPanels.size(); i++) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			p.useScrollPane();
			// An empty list leaves each panel's previous index in place.
			if (indeces.size() > 0)
				p.setIndex((int[]) indeces.elementAt(0));
			p._needsRefresh = true;
			build(p);
		}
	}

	/** Reads the values again: the panel shown now, the others when they are shown */
	public void get() {
		for (int i = 0; i < _tabPanels.size(); i++)
			((DMPanel) _tabPanels.elementAt(i))._needsRefresh = true;
		refresh(getSelectedPanel());
	}

	/**
	 * Enables the tab of each panel with a setUse variable only while the variable exists at the
	 * panel's index. A tab whose variable does not answer keeps its state.
	 */
	public void evaluateUse() {
		// Without tabs there is nothing to disable, and dialogs of several instances skip the
		// tests.
		if (_tabs == null || _isMultiple)
			return;
		for (int i = 0; i < _tabPanels.size(); i++) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			if (p._useVar == null)
				continue;
			boolean used;
			try {
				SnmpVar v = p.getSession().get(new SnmpOID(MibNode.get(p._useVar).getOid(), p.getUseIndex()));
				used = v.getType() != 5; // not no such instance
			} catch (SnmpTimeoutException ex) {
				continue;
			} catch (SnmpException ex) {
				used = false; // v1 noSuchName
			}
			_tabs.setEnabledAt(_tabs.indexOfComponent(p.getPage()), used);
		}
		// If the selected tab was just disabled, the first enabled tab is selected instead. When
		// no tab is enabled, the selection stays.
		if (_tabs.getSelectedIndex() >= 0 && !_tabs.isEnabledAt(_tabs.getSelectedIndex()))
			for (int i = 0; i < _tabs.getTabCount(); i++)
				if (_tabs.isEnabledAt(i)) {
					_tabs.setSelectedIndex(i);
					break;
				}
	}

	// ###############################################################
	// Window
	// ###############################################################

	/** The title with the element, e.g. "Card - Card_2 3 - switch1" */
	public void setTitle(PhysicalElement e, String device) {
		if (_baseTitle == null)
			_baseTitle = getTitle() == null ? "" : getTitle();
		setTitle((_baseTitle.length() > 0 ? _baseTitle + " - " : "") + e + " - " + device);
	}

	public void setBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/** Fits a shown dialog to the panel's new size, no taller than the panel allows */
	public void repack(DMPanel panel) {
		if (!isShowing())
			return;
		pack();
		Dimension d = getSize();
		// On a 1080 pixel high screen, for example, the dialog stops at 810.
		if (d.height > panel.getMaxHeight())
			setSize(d.width, panel.getMaxHeight());
	}

	/** Disposes the panels too; their late responses are then dropped */
	public void dispose() {
		for (int i = 0; i < _tabPanels.size(); i++) {
			DMPanel p = (DMPanel) _tabPanels.elementAt(i);
			p.dispose();
			// Clearing the parent makes closeAction do nothing and makes getSession fall back.
			p._parent = null;
		}
		super.dispose();
	}
}
