package com.galtetix.dm;

import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Build help files from the device dialogs.Dialogs class
 */
public class HelpBuilder {
    static final String DMHELP_URL = "../../../../../../../help/dm/devhelpMainWin.html";

    public static void main(String args[]) {
        if (args.length != 1) {
            System.err.println("Usage: <deviceDirectory>");
            System.exit(1);
        }

        // The device directory is given as a relative path such as com/x/dev. Its separators
        // become dots, so com/x/dev/ names the class com.x.dev.dialogs.Dialogs. An absolute path
        // or a trailing separator would not produce a loadable class name.
        final String dir = args[0] + File.separator;

        //
        // Set up environment for Discover class
        //
        Class dialogsClass = null;
        // Discover needs a non-null system object id before any dialog method runs. A placeholder
        // OID 0.0 is installed because no device is contacted here.
        int oid[] = {0,0};
        Discover._SysObjectID = new SnmpOID(oid);
        final PrintStream osContents;
        Properties descriptions;

        try {
            //
            // Load the device's dialogs.Dialogs class. Its methods are
            // executed with the reflection package.
            //
            dialogsClass =
                Class.forName(dir.replace(File.separatorChar, '.') + "dialogs.Dialogs");

            //
            // Use help.properties to map variables names to descriptions
            //
            BufferedInputStream is =
                    new BufferedInputStream(new FileInputStream(dir + "mibs" +
                        File.separator + "help.properties"));
            // help.properties is keyed by base variable name, without any index suffix. Lookups
            // strip everything from the first dot.
            descriptions = new Properties();
            descriptions.load(is);
            is.close();

            //
            // Load MIB without progress monitor
            //
            ObjectInputStream ois =
                new ObjectInputStream(new BufferedInputStream(
                    new FileInputStream(dir + "mib.dat")));
            // MibNode.load fills the global MIB tree from mib.dat. Dialog building and panel name
            // trimming depend on that tree, so it must be loaded before any reflective call.
            MibNode.load(ois);
            ois.close();

            //
            // Initialize the helptoc.html file, in the help folder (made if missing)
            //
            new File(dir + "help").mkdirs();
            osContents =
                new PrintStream(new FileOutputStream(dir + "help" +
                    File.separator + "helptoc.html"));
        } catch (Exception ex) {
            System.err.println(ex);

            //
            // Pause so the error can be read before exit.
            //
            synchronized (args[0]) {
                try {
                    args[0].wait(10000);
                } catch (InterruptedException iiex) {}
            }

            System.exit(1);
            // This return is never reached after System.exit. It lets osContents count as
            // definitely assigned for the code below.
            return;
        }

        //
        // Load aliases if they are present
        //
        try {
            // The aliases table is replaced before loading. If alias.properties is absent, DMPanel
            // still sees an empty table rather than a stale or null one.
            DMPanel._Aliases = new Properties();

            BufferedInputStream is =
                new BufferedInputStream(new FileInputStream(dir +
                        "alias.properties"));
            DMPanel._Aliases.load(is);
            is.close();
        } catch (Exception ex) {}

        //
        // Write the help header and a link to the main DeviceManager
        // help document.
        //
        osContents.println("<HTML><BODY>");
        osContents.println("<FONT FACE=\"Arial\" SIZE=\"2\">");
        osContents.println(
            "<A HREF=\"" + DMHELP_URL +
            "\" target=\"_right\"><B>DeviceManager</B></A><BR>");
        osContents.println("<B>Edit</B><BR>");

        //
        // Loop through each method in the dialogs.Dialogs class.
        //
        boolean inConfig = true;

        try {
            // getMethods also returns inherited public methods such as those of Object, and
            // factories of other dialogs; only (JFrame, SnmpSession) factories of a DMDialog are built.
            // Its order is unspecified: sorted by name, the edit dialogs come before the graph ones.
            Method methods[] = dialogsClass.getMethods();
            Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));

            for (int i = 0; i < methods.length; ++i) {
                if (!DMDialog.class.isAssignableFrom(methods[i].getReturnType()) || !Arrays.equals(
                        methods[i].getParameterTypes(), new Class[] {JFrame.class, SnmpSession.class}))
                    continue;

                //
                // Execute the method and build the returned DMDialog.
                //
                DMDialog dialog = build(dialogsClass, methods[i].getName());
                if (dialog == null)
                    continue;

                //
                // Loop through each panel in the dialog
                //
                for (int j = 0; j < dialog._tabPanels.size(); ++j) {
                    DMPanel panel = (DMPanel)dialog._tabPanels.elementAt(j);

                    //
                    // Open the output file and write HTML HEAD info.
                    //
                    PrintStream panelOut =
                        new PrintStream(new FileOutputStream(dir + "help" +
                                File.separator + panel._help + ".html"));
                    panelOut.println("<HTML><BODY>");

                    //
                    // Write the help location reference.
                    //
                    panelOut.print("<A NAME=\"");
                    panelOut.print(panel._help);
                    panelOut.print("\"></A>");

                    //
                    // Calculate the category name and section name
                    //
                    boolean isConfig = methods[i].getName().startsWith("edit");
                    String catName =
                        isConfig ? methods[i].getName().substring(4)
                                 : methods[i].getName().substring(5);

                    //
                    // If the panel title is null, then we are dealing with a
                    // single variable item.
                    //
                    if (panel._title == null) {
                        //
                        // Since the title is null, the catName is also the title
                        // for this section.
                        //
                        panel._title = catName;
                    }

                    //
                    // Print the Graph section header once, then change
                    // inConfig to stop that display.
                    //
                    if (!isConfig && inConfig) {
                        osContents.println("<B>Graph</B><BR>");
                        inConfig = false;
                    }

                    //
                    // For the first panel, display either a link to the
                    // single panel or the category name of the dialog.
                    //
                    if (j == 0) {
                        //
                        // If this is the only panel, display its title as
                        // a bold link.
                        //
                        if (dialog._tabPanels.size() == 1) {
                            // The white underscore is an invisible spacer that indents the entry.
                            // Two underscores give the deeper indent used for tab links.
                            osContents.println("<font color=\"#FFFFFF\">_</font><B><A HREF=\"" +
                                panel._help + ".html\" target=\"_right\">" +
                                panel._title + "</A></B><BR>");
                        } else {
                            osContents.println("<font color=\"#FFFFFF\">_</font><B>" + catName + "</B><BR>");
                        }
                    }

                    //
                    // If there is more than one panel, display an
                    // indented link to each panel
                    //
                    if (dialog._tabPanels.size() > 1) {
                        osContents.println("<font color=\"#FFFFFF\">__</font><A HREF=\"" +
                            panel._help + ".html\" target=\"_right\">" +
                            panel._title + "</A><BR>");
                    }

                    //
                    // Write out the heading for the panel.
                    //
                    panelOut.println("<TABLE WIDTH=\"100%\">");
                    panelOut.print(
                        "<CAPTION><FONT FACE=\"Arial\" COLOR=\"#000080\" SIZE=\"4\"><P " +
                        "ALIGN=\"LEFT\"><B>");
                    panelOut.print(isConfig ? "Edit " : "Graph ");

                    // This is a reference comparison, intended. It is false only when the title
                    // was just set to catName above. A separately built equal string would still
                    // be printed twice.
                    if (catName != panel._title) {
                        panelOut.print(catName);
                    }

                    panelOut.print(" " + panel._title + "</B></FONT></CAPTION>");
                    panelOut.print(
                        "<TR><TD></FONT><FONT FACE=\"Arial\" COLOR=\"#000080\" SIZE=\"2\"><B>Item" +
                        "</B></TD>");
                    panelOut.print(
                        "<TD><FONT FACE=\"Arial\" COLOR=\"#000080\" SIZE=\"2\"><B>Description</" +
                        "B></TD><TR>");

                    //
                    // Loop through each variable matching to the descriptions
                    // from help.properties.
                    //
                    for (int k = 0; k < panel._vars.length; ++k) {
                        //
                        // Don't process temporary variables.
                        //
                        String var = panel._vars[k];

                        // A variable named "-" marks a temporary variable and gets no row in the
                        // table.
                        if (!var.equals("-")) {
                            int pos = var.indexOf('.');

                            // This strips an index suffix, so ifDescr.3 is looked up as ifDescr.
                            if (pos > -1) {
                                var = var.substring(0, pos);
                            }

                            String desc = descriptions.getProperty(var);

                            if (desc == null) {
                                // A variable with no entry in help.properties is still listed,
                                // with a question mark as its description.
                                desc = "?";
                            }

                            StringBuffer sb = new StringBuffer(180);
                            sb.append(
                                "<TR><TD VALIGN=TOP WIDTH=\"12%\"><FONT FACE=\"Arial\" SIZE=\"2\">");

                            //
                            // Variable name as displayed by the panel
                            //
                            sb.append(panel.trim(panel._vars[k]));
                            sb.append(
                                "</TD><TD WIDTH=\"88%\"><FONT FACE=\"Arial\" SIZE=\"2\">");
                            sb.append(desc);
                            sb.append("</TD></TR>");
                            panelOut.println(sb.toString());
                        }
                    }

                    //
                    // Write the tail of the panel output file
                    //
                    panelOut.println("</TABLE><P>");
                    panelOut.println("</BODY></HTML>");
                    panelOut.close();
                }
            }
        } catch (Exception ex) {
            // Any failure stops all further dialogs and panels. The contents file is still closed
            // with valid trailing tags.
            System.err.println(ex);

            //
            // Pause so the error can be read.
            //
            synchronized (args[0]) {
                try {
                    args[0].wait(10000);
                } catch (InterruptedException iiex) {}
            }
        }

        //
        // Write out the remaining HTML tags and close the helptoc.html file
        //
        osContents.println("</BODY></HTML>");
        osContents.close();
        System.exit(0);
    }

    //-------------------------------------------------
    // Method:         build
    //-------------------------------------------------
    /**
     *
     * Build the device dialog.
     *
     * @param dialogClass the class contain the dialog building methods
     * @param method The method to execute
     *
     * @return The built dialog, or null if it could not be built
     *
     */
    static DMDialog build(Class dialogClass, String method) {
        try {
            // Define arguments
            Class args[] = new Class[2];
            // Every dialog method must take exactly (JFrame, SnmpSession).
            args[0] = JFrame.class;
            args[1] = SnmpSession.class;

            // Define values of the actual arguments
            Object values[] = new Object[2];

            // Create a Method object
            Method m = dialogClass.getMethod(method, args);

            // Invoke the static method
            return (DMDialog)m.invoke(dialogClass, values);
        } catch (InvocationTargetException ex) {
            Throwable realEx = ex.getTargetException();
            System.err.println(realEx);
            realEx.printStackTrace();
        } catch (NoSuchMethodException ex) {
            System.err.println("No such method: " + method);
        } catch (IllegalAccessException ex) {
            System.err.println("Can't access method: " + method);
        }

        return null;
    }
}
