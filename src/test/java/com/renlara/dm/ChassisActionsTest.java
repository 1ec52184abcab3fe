/*
 * Opens an IGR chassis in DeviceManager once for the class and drives its Reboot, Save Config and
 * View Logs menu actions. It posts action events on the Swing event thread and presses buttons in
 * the dialogs they raise from the test thread. It then checks the tsSysGlobalAction value the
 * chassis received, the status line, and the rows of the syslog window. All tests share the one
 * open device, the session from Discover and the chassis state, so each test sets up the state it
 * reads back itself. The helpers find dialogs, windows and status by polling through
 * invokeAndWait, touching components only on the event thread.
 */
package com.renlara.dm;

import static org.junit.Assert.*;

import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalStatus;
import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.renlara.dm.log.SysLogDialog;
import com.renlara.mo.impl.ConfigManagerImpl;
import com.renlara.mo.impl.SnmpUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChassisStandIn;
import stubs.StandIns;

/**
 * The IGR menu actions Reboot, Save Config and View Logs, chosen in DeviceManager against the
 * chassis stand-in (two controllers), which serves on 127.0.0.3, UDP port 161. The test answers
 * the questions by pressing the buttons of the dialogs.
 */
public class ChassisActionsTest {

	static final String ADDRESS = "127.0.0.3";

	static ChassisStandIn _Chassis;
	static DeviceManager _Dm;
	static ChassisIGR _Igr;

	@BeforeClass
	public static void openDevice() throws Exception {
		// StandIns.start serves the igr data file on the standard SNMP port at ADDRESS.
		_Chassis = StandIns.start("stubs/devices/igr.txt", SnmpSession.PORT, InetAddress.getByName(ADDRESS));
		// TrapLog binds the port in its static _Port; taking a free port and releasing it before
		// DeviceManager starts gives TrapLog a port it can bind.
		DatagramSocket free = new DatagramSocket();
		TrapLog._Port = free.getLocalPort();
		free.close();
		// DeviceManager is built and opened on the event thread; a failure from open is wrapped so
		// invokeAndWait reports it and the class setup fails.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_Dm = new DeviceManager(null);
				try {
					_Dm.open(ADDRESS, "public", "private");
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
		// Stops the periodic status polls so they do not run alongside the tests' own requests.
		PhysicalStatus.getInstance().setStatusTimer(false);
		_Igr = (ChassisIGR) Discover.getRoot();
		// the card types as the status poll finds them: controllers in slots 1 and 14
		_Igr.hotSwap(Discover.getSession());
		for (int i = 0; i < 100 && _Igr.getNumCards(ChassisIGR.CARD_TYPE_CONTROLLER) < 2; i++)
			Thread.sleep(50);
		assertEquals(2, _Igr.getNumCards(ChassisIGR.CARD_TYPE_CONTROLLER));
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_Dm.closeDevice();
				_Dm.dispose();
			}
		});
		_Chassis.close();
		// DeviceManager.open records the device in this file in the working directory; deleting it
		// keeps runs from leaving it behind.
		new File("dmlastopen.txt").delete();
	}

	/** Chooses a menu item of DeviceManager by its code, as a click does. */
	static void menu(final String code) {
		// Posted with invokeLater because the action opens modal dialogs, and waiting for it would
		// block the test thread that must answer them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_Dm.actionPerformed(new ActionEvent(_Dm, ActionEvent.ACTION_PERFORMED, code));
			}
		});
	}

	/**
	 * Waits for a showing option pane whose message holds text, ticks its check box if asked, and
	 * presses its button.
	 */
	static void answer(final String text, final boolean tick, final String button) throws Exception {
		final JButton[] found = new JButton[1];
		// Up to 200 rounds of 50 ms, ten seconds in all, scanning every showing JDialog for an
		// option pane whose message contains text.
		for (int i = 0; i < 200 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Window[] windows = Window.getWindows();
					for (int w = 0; w < windows.length; w++) {
						if (!(windows[w] instanceof JDialog) || !windows[w].isShowing())
							continue;
						JOptionPane pane = (JOptionPane) find(windows[w], JOptionPane.class, null);
						if (pane == null || messageText(pane.getMessage()).indexOf(text) == -1)
							continue;
						if (tick)
							((JCheckBox) find(pane, JCheckBox.class, null)).setSelected(true);
						found[0] = (JButton) find(pane, JButton.class, button);
					}
				}
			});
			if (found[0] == null)
				Thread.sleep(50);
		}
		assertNotNull("no dialog \"" + text + "\" with " + button, found[0]);
		// The click is posted, not waited on, since a press can open the next modal dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				found[0].doClick();
			}
		});
	}

	static String messageText(Object message) {
		// A message may be a single object or an array mixing strings and components; only the
		// string parts are joined, each followed by a space, so the searched text must lie within
		// one part.
		if (!(message instanceof Object[]))
			return String.valueOf(message);
		Object[] parts = (Object[]) message;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
			text.append(parts[i] instanceof String ? (String) parts[i] : "").append(' ');
		return text.toString();
	}

	/** The first component of a class under c, a button by its text */
	static Component find(Component c, Class type, String buttonText) {
		// A non-null buttonText only works with JButton.class, because the match casts c to
		// JButton.
		if (type.isInstance(c) && (buttonText == null || buttonText.equals(((JButton) c).getText())))
			return c;
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type, buttonText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void waitForStatus(final String status) throws Exception {
		final String[] shown = new String[1];
		// Reads the status line on the event thread up to 200 times, 50 ms apart; the final
		// assertEquals reports the last status seen.
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					shown[0] = _Dm.getStatus();
				}
			});
			if (status.equals(shown[0]))
				return;
			Thread.sleep(50);
		}
		assertEquals(status, shown[0]);
	}

	static int action() throws Exception {
		// Reads instance 0 of tsSysGlobalAction through the device's session, the last action the
		// program set.
		return SnmpUtil.getIntValue("tsSysGlobalAction", new int[] { 0 }, Discover.getSession());
	}

	static int code(String label) {
		// Maps a label of tsSysGlobalAction's enumeration to its number, so tests compare by
		// label.
		return StandIns.code("tsSysGlobalAction", label);
	}

	@Test
	public void rebootWithUnsavedChangesSavesFirst() throws Exception {
		// a setting changed after the last save
		Thread.sleep(20);
		Discover.getSession().set(new SnmpOID(MibNode.parseName("sysLocation.0")), new SnmpString("Lab 2, rack A1"));
		menu("Rb");
		// Yes saves first, and No to the standby question saves to the active controller only; the
		// chassis then gets a plain reboot and nothing is left to save.
		answer("The system configuration has been modified, save changes?", false, UIManager.getString("OptionPane.yesButtonText"));
		answer("Save configuration to standby controller?", false, UIManager.getString("OptionPane.noButtonText"));
		answer("The chassis will now be rebooted.", false, UIManager.getString("OptionPane.okButtonText"));
		waitForStatus("System is rebooting...");
		assertEquals(code("reboot"), action());
		assertFalse(new ConfigManagerImpl(Discover.getSession()).isConfigSaveNecessary());
	}

	@Test
	public void rebootWithoutFailoverSendsRebootAll() throws Exception {
		Thread.sleep(20);
		Discover.getSession().set(new SnmpOID(MibNode.parseName("sysLocation.0")), new SnmpString("Lab 2, rack A2"));
		menu("Rb");
		answer("The system configuration has been modified, save changes?", false, UIManager.getString("OptionPane.noButtonText"));
		// No leaves the change unsaved, and ticking the reboot dialog's check box turns the action
		// into rebootAll.
		answer("The chassis will now be rebooted.", true, UIManager.getString("OptionPane.okButtonText"));
		waitForStatus("System is rebooting...");
		assertEquals(code("rebootAll"), action());
		assertTrue(new ConfigManagerImpl(Discover.getSession()).isConfigSaveNecessary()); // not saved
	}

	@Test
	public void saveConfigToBothControllersReportsSuccess() throws Exception {
		menu("Sc");
		// Yes to the standby question makes the program set saveConfigAll.
		answer("Save configuration to standby controller?", false, UIManager.getString("OptionPane.yesButtonText"));
		waitForStatus("Configuration saved.");
		assertEquals(code("saveConfigAll"), action());
	}

	@Test
	public void refusedSaveReportsFailure() throws Exception {
		// A session of its own whose write community the chassis ignores makes the save Set time
		// out after 500 ms with no retry, leaving the shared session untouched.
		final SnmpSession refused = new SnmpSession();
		refused.setAddress(InetAddress.getByName(ADDRESS));
		refused.setRemotePort(SnmpSession.PORT);
		refused.setVersion(1);
		refused.setReadCommunity("public");
		refused.setWriteCommunity("guess"); // the chassis does not answer a Set with it
		refused.setTimeout(500);
		refused.setRetries(0);
		refused.open();
		try {
			// The error text carries the timeout message into both the error dialog and the status
			// line.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_Igr.saveConfig(_Dm, refused);
				}
			});
			answer("Save configuration to standby controller?", false, UIManager.getString("OptionPane.noButtonText"));
			answer("Error saving configuration: timeout", false, UIManager.getString("OptionPane.okButtonText"));
			waitForStatus("Error saving configuration: timeout");
		} finally {
			refused.close();
		}
	}

	@Test
	public void viewLogsListsTheChassisLog() throws Exception {
		menu("Lg");
		final JTable[] table = new JTable[1];
		final int[] rows = new int[1];
		// The log window opens and fills its table asynchronously, so the loop waits until nine
		// rows show or 200 rounds pass; column 3 holds the message.
		for (int i = 0; i < 200 && rows[0] < 9; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Frame[] frames = Frame.getFrames();
					for (int f = 0; f < frames.length; f++)
						if (frames[f] instanceof SysLogDialog && frames[f].isShowing()) {
							table[0] = (JTable) find(frames[f], JTable.class, null);
							rows[0] = table[0].getRowCount();
						}
				}
			});
		}
		assertEquals(9, rows[0]);
		assertEquals("System startup, RenlaraOS 2.1.0 (build 2.1.0-118)", table[0].getValueAt(0, 3));
		assertEquals("Login failed for user guest from 10.10.1.20", table[0].getValueAt(8, 3));
	}
}
