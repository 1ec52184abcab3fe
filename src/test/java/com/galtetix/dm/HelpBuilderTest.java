/*
 * Runs HelpBuilder in a separate JVM over the built classes, then checks the help files it writes:
 * the contents page, a page for each panel, and the variable names and descriptions in them. A
 * DeviceManager made once on the event thread opens those pages through helpAction. Discover's
 * manager and view are saved first and restored afterwards, after every help window is disposed.
 * The window tests need a display.
 */
package com.galtetix.dm;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HelpBuilder run as the README runs it, in the built classes, and the help window that shows its
 * pages. Needs a display (Xvfb).
 */
public class HelpBuilderTest {

	static File _Help;
	static DeviceManager _Dm;
	static DeviceManager _OldDm;
	static PhysicalView _OldView;

	@BeforeClass
	public static void buildHelp() throws Exception {
		// The code source of HelpBuilder is the classes directory; pages are written under it, and
		// old ones are deleted so every file checked is new.
		File classes = new File(HelpBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		_Help = new File(classes, "com/renlara/dm/help");
		File[] old = _Help.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		File out = File.createTempFile("helpbuilder", ".out");
		// Runs in the classes directory with the current classpath; output and errors go to a
		// temporary file that becomes the failure message.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "com.galtetix.dm.HelpBuilder", "com/renlara/dm")
				.directory(classes).redirectErrorStream(true).redirectOutput(out).start();
		// After 120 seconds the process is killed and waited for, so exitValue does not throw.
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		String said = new String(Files.readAllBytes(out.toPath()));
		out.delete();
		assertEquals(said, 0, p.exitValue());
		// Saved here so close can restore them after the DeviceManager made below.
		_OldDm = Discover._Dm;
		_OldView = Discover.getInstance()._view;
		SwingUtilities.invokeAndWait(() -> _Dm = new DeviceManager(null));
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Help - "))
					w.dispose();
			_Dm.dispose();
		});
		Discover._Dm = _OldDm;
		Discover.getInstance()._view = _OldView;
	}

	static String read(String name) throws Exception {
		// ISO-8859-1 maps each byte to one char, so any file reads without decoding errors.
		return new String(Files.readAllBytes(new File(_Help, name).toPath()), "ISO-8859-1");
	}

	@Test
	public void writesTheContentsAndAPageOfEachPanel() throws Exception {
		String toc = read("helptoc.html");
		int edit = toc.indexOf("<B>Edit</B>");
		int backplane = toc.indexOf("<A HREF=\"chassis.backplane.html\" target=\"_right\">Backplane</A>");
		int graph = toc.indexOf("<B>Graph</B>");
		int graphPort = toc.indexOf("menu.graph.port.interface.html");
		// Edit comes before its Backplane link, then Graph, then the graph port link.
		assertTrue(edit >= 0 && backplane > edit && graph > backplane && graphPort > graph);
		// the factories that do not build a DMDialog (backupConfig ...) did not end the loop
		assertTrue(new File(_Help, "menu.graph.port.fibreChannel.html").isFile());

		Properties help = new Properties();
		InputStream in = getClass().getResourceAsStream("/com/renlara/dm/mibs/help.properties");
		help.load(in);
		in.close();
		String page = read("chassis.backplane.html");
		assertTrue(page.contains("<B>Edit System Backplane</B>"));
		String[] vars = { "ProductSerialNum", "PcaSerialNum", "PcaAssemblyNum", "FruNum", "BaseMacAddr",
				"ChassisId", "ChassisGuid" };
		for (int i = 0; i < vars.length; i++) {
			String desc = help.getProperty("tsDevBackplane" + vars[i]);
			assertNotNull(vars[i], desc);
			assertTrue(vars[i], page.contains(">" + vars[i] + "</TD><TD WIDTH=\"88%\"><FONT FACE=\"Arial\" SIZE=\"2\">"
					+ desc + "</TD>"));
		}
		// No "?" cell means every variable on the page had a description.
		assertFalse(page.contains(">?</TD>"));
	}

	@Test
	public void aliasesNameTheirVariablesAndVariablesWithoutDescriptionGetAQuestionMark() throws Exception {
		String fans = read("menu.edit.chassis.fans.html");
		// The alias Fan Status takes the place of the variable name OperStatus.
		assertTrue(fans.contains(">Fan Status</TD>"));
		assertFalse(fans.contains(">OperStatus</TD>"));
		// ospfLsdbAge has no description
		assertTrue(read("ospfLsdb.html").contains(">Age</TD><TD WIDTH=\"88%\"><FONT FACE=\"Arial\" SIZE=\"2\">?</TD>"));
	}

	static JEditorPane find(Container c) {
		// Depth-first search that returns the first JEditorPane found, or null.
		for (Component child : c.getComponents()) {
			if (child instanceof JEditorPane)
				return (JEditorPane) child;
			if (child instanceof Container) {
				JEditorPane pane = find((Container) child);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}

	static JDialog showing(String title) {
		// Returns the first showing dialog with exactly this title, or null.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	@Test
	public void helpActionShowsThePageAndFollowsItsLinks() throws Exception {
		// a missing page would show a modal message
		assertTrue(new File(_Help, "chassis.backplane.html").isFile());
		assertTrue(new File(_Help, "menu.edit.chassis.time.html").isFile());
		// The files are checked first, because a missing page shows a modal message that would
		// block invokeAndWait.
		SwingUtilities.invokeAndWait(() -> _Dm.helpAction("chassis.backplane", _Dm));
		JDialog d = showing("Help - chassis.backplane");
		assertNotNull(d);
		JEditorPane pane = find(d.getContentPane());
		assertTrue(pane.getPage().toString().endsWith("/com/renlara/dm/help/chassis.backplane.html"));
		assertTrue(pane.getText().contains("ChassisGuid"));

		SwingUtilities.invokeAndWait(() -> _Dm.helpAction("helptoc", _Dm));
		JEditorPane toc = find(showing("Help - helptoc").getContentPane());
		URL time = new URL(toc.getPage(), "menu.edit.chassis.time.html");
		// Activating a link of the contents page loads that page in the same pane.
		SwingUtilities.invokeAndWait(() -> toc.fireHyperlinkUpdate(
				new HyperlinkEvent(toc, HyperlinkEvent.EventType.ACTIVATED, time, "menu.edit.chassis.time.html")));
		assertEquals(time, toc.getPage());
		assertTrue(toc.getText().contains("Edit Time"));
	}

	@Test
	public void helpActionTellsOfAMissingPage() throws Exception {
		// invokeLater, because the modal message blocks the event thread until it is disposed; the
		// loop below waits up to 10 seconds for a dialog titled with the application's name.
		SwingUtilities.invokeLater(() -> _Dm.helpAction("no.such.page", _Dm));
		JDialog message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(100);
			message = showing(DeviceManager._AppName);
		}
		assertNotNull(message);
		// The option pane is the first component of the message dialog's content pane.
		JOptionPane pane = (JOptionPane) message.getContentPane().getComponent(0);
		assertEquals("No help page for no.such.page", pane.getMessage());
		SwingUtilities.invokeAndWait(message::dispose);
		// No help window was opened for the missing page.
		assertNull(showing("Help - no.such.page"));
	}
}
