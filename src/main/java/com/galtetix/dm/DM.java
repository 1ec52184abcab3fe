/*
 * Starts the graphical MIB browser: it reads the command-line options into static settings and
 * locals, builds a DeviceManager, and then opens a device. A host given with both communities
 * opens at once; otherwise a splash image is shown and an open dialog runs, seeded with the host
 * if one was named. When no device window results the program exits; otherwise the window is
 * centered and shown, and a DMSocket is started if a socket number was given.
 */
package com.galtetix.dm;

import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A Graphical MIB Browser.
 *
 */
public class
DM
{
static final String USAGE = "\n\t<host> -trace {sd} -rd <cmty> -wr <cmty> -trapPort <num> -socket <num> -proxy < file> -cacheServer <host>";

  static boolean _ConsoleOut = false;

  public static void
  main(String[] argv)
  {
  String devName=null, readCommunity=null, writeCommunity=null;
  int   socket = 0;

    // An option that takes a value consumes the next argument through ++i; any argument not
    // starting with '-' becomes the host, and the last one wins.
    for (int i=0; i<argv.length; ++i) {
      if (argv[i].charAt(0) == '-') {
        if (argv[i].equals("-trace")) {
          // The value is a set of letters: 's' traces SnmpSession and 'd' traces Discover, so
          // "-trace sd" turns on both.
          String cmd = argv[++i];
          SnmpSession.setTrace(cmd.indexOf('s') != -1);
          Discover.setTrace(cmd.indexOf('d') != -1);
        }
        else if (argv[i].equals("-out")) {
          String where = argv[++i];
          _ConsoleOut = where.charAt(0) == 'c';
        }
        else if (argv[i].equals("-rd")) {
          readCommunity = argv[++i];
        }
        else if (argv[i].equals("-wr")) {
          writeCommunity = argv[++i];
        }
        else if (argv[i].equals("-trapPort")) {
          TrapLog._Port = Integer.parseInt(argv[++i]);
        }
        else if (argv[i].equals("-socket")) {
          try {
            socket = Integer.parseInt(argv[++i]);
          }
          catch (NumberFormatException ex) {
            // After ++i, argv[i-1] is the option name, so the message reads "-socket: bad"; socket
            // stays 0 and no DMSocket is started.
            SnmpLog.println(argv[i-1] + ": bad");
          }
        }
        else if (argv[i].equals("-cacheServer")) {
          try {
            Discover.getSession().setCacheServer(InetAddress.getByName(argv[++i]));
          }
          catch (UnknownHostException ex) {
            SnmpLog.println(argv[i-1] + ex);
          }
        }
        else {
          System.err.println("unknown option: " + argv[i]
                              + USAGE );
        }
      }
      else {
        devName = argv[i];
      }
    }
    DeviceManager dm = new DeviceManager(null);

    // A direct open needs all three values; if it fails the error is shown and the open dialog is
    // offered instead.
    if (devName!=null && readCommunity!=null && writeCommunity!=null) {
      try {
        dm.open(devName,readCommunity,writeCommunity);
      }
      catch (Exception ex) {
        Util.errorMessage(dm,ex);
      }
      if (!dm.isDeviceUIBuilt()) {
        dm.openAction();
      }
    }
    else {
      // display the splash device
      try {
        InputStream in =
             Util.getClazz().
                              getResourceAsStream("/bitmaps/splash.gif");

        // A missing splash resource is skipped silently and the open dialog still runs.
        if (in != null) {
          Splash    e = new Splash();
          dm._view._elements = new Array(1);
          dm._view._elements.addElement(e);
          e._image = Discover.getInstance().getImage(in);
          in.close();

          e.setView(dm._view);
          // The splash element's bounds equal the image size, and the off-screen buffer and packed
          // window are sized from them.
          e._rect  = new Rectangle(0,0,e._image.getWidth(dm._view),
                                       e._image.getHeight(dm._view));
          Graphics g = dm._view.createOffScreenImage(e._rect.width,e._rect.height);
          g.drawImage(e._image,0,0,dm._view);
          dm.pack();
        }
      }
      catch (IOException ex) {
        SnmpLog.println("splash: " + ex);
      }

      if (devName != null) {
        dm.openAction(devName,null);
      }
      else {
        dm.openAction();
      }
    }

    // Reaching here with no device UI built ends the program.
    if (dm.isDeviceUIBuilt()) {
      Util.centerOnScreen(dm);
      dm.setVisible(true);
    }
    else {
      System.exit(0);
    }

    if (socket != 0) {
      try {
        new DMSocket(dm,socket);
      }
      catch (SocketException ex) {
        SnmpLog.println(ex);
      }
    }
  }
}
