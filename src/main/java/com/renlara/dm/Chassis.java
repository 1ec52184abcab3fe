package com.renlara.dm;

import com.galtetix.dm.DevicePropertiesIf;
import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;
import com.galtetix.dm.PhysicalStatus;
import com.galtetix.lib.jnm.IfIndexIf;
import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCallbackIf;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;
import com.renlara.dm.dialogs.Dialogs;
import com.renlara.dm.dialogs.MibVariableFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/*********************************************************************
 * Base class of all Chassis (or embedded device) implementations. All
 * chassis-specific implementations should extend this class. Classes
 * wishing to customize Chassis specific operations, such as reboot,
 * or discovering and changing some of the information displayed in
 * the UI, perfom such customizations by overriding methods in this
 * class.
 *
 ********************************************************************/

public abstract class Chassis extends AbstractChassis implements
                                   SnmpCallbackIf,
                                   ActionListener
{
  protected static final int    ACTION_REBOOT       =  3;
  protected static final int    ACTION_REBOOT_ALL   =  6;

  public static final int DEFAULT_MAX_NUM_PS    =    2;
  public static final int DEFAULT_MAX_NUM_FANS  =    2;
  public static final int DEFAULT_MAX_NUM_CARDS =   16;
  protected static final int[] DEFAULT_FC_IF_INDICES = {
    129, 130, 193, 194, 257, 258, 321, 322, 385, 386, 449, 450,
    513, 514, 577, 578, 641, 642, 705, 706, 769, 770, 833, 834};

  /**
   * The menu is static and built once, so every Chassis instance shares it, and the first instance
   * passed to buildMenu is the one wired as listener.
   */
  static JPopupMenu _Menu;
  /**
   * Slot members are static, so setting them from one instance replaces them for every Chassis.
   */
  static int[]      _SlotMembers;
  protected Map     codeToMenuMap = new HashMap();
  int[]             _cardTypes;
  SnmpOID           _operType;
  protected IfIndexIf ifIndexEncoder = null;

////////////////////////////////////
// IfIndexIf encoding delegates
////////////////////////////////////

public IfIndexIf getIfIndexEncoder() {
  // The encoder is created lazily through createIfIndexIf(), so a subclass that overrides that
  // factory gets its own encoding on first use.
  if (ifIndexEncoder == null)
    ifIndexEncoder = createIfIndexIf();
  return ifIndexEncoder;
}

protected IfIndexIf createIfIndexIf() {
  return new IfIndexEncoder();
}

public JPopupMenu getMenu()
  {
    if (_Menu == null)
      {
        String[] menuItems =
          {
            "",
            "Reboot"
          };
        // The leading empty string is passed to buildMenu together with "Reboot"; an empty item
        // text would fail in actionPerformed if it ever became a clickable item.
        _Menu = buildMenu(menuItems, this);
      }
    return _Menu;
  }

public void actionPerformed(ActionEvent e)
{
  final String          cmd = ((JMenuItem)e.getSource()).getText();

  // Dispatch keys on the first letter of the menu item text only, so any new item must start with
  // a letter not already used here; an item with empty text would make charAt(0) throw
  // StringIndexOutOfBoundsException.
  switch (cmd.charAt(0))
    {
    case 'R':
      reboot();
      break;
    case 'G':           // graph
      if ( getGraphDialog() != null ) {
        getView().dialogAction( getGraphDialog(), this );
      }
      break;
    case 'P':           // properties
      if ( getEditDialog() != null ) {
        getView().dialogAction( getEditDialog(), this );
      }
      break;
    }
}


public void reboot()
{
  // The status message is set only when apply returns true.
  if (apply("Proceed with reboot?",
             "tsSysGlobalAction",
	     new SnmpInt(ACTION_REBOOT),
	     0))
    Discover._Dm.setStatus("System is rebooting...");
}

public String getEditDialog()
/**-------------------------------------------------------------------
 * If this chassis has a properties dialog, override this method and
 * return the class name (without package qualifier) of this dialog.
 * For example, if this chassis supports a properties dialog with the
 * class "com.renlara.dm.dialogs.MyPropertyDialog," return "MyPropertyDialog".
 * The class *must* reside in package "com.renlara.dm.dialogs", and
 * must extend javax.swing.JDialog. The c'tor must be defined as:
 *
 * public MyPropertyDialog(JFrame parent, AbstractDevice par).
 *
 * @return null
 *-------------------------------------------------------------------*/
{
  return null;
}

public String getGraphDialog()
/**-------------------------------------------------------------------
 * If this chassis has a graph dialog, override this method and
 * return the class name (without package qualifier) of this dialog.
 * For example, if this chassis supports a graph dialog with the
 * class "com.renlara.dm.dialogs.MyGraph," return "MyGraph".
 * The class *must* reside in package "com.renlara.dm.dialogs", and
 * must extend javax.swing.JDialog. The c'tor must be defined as:
 *
 * public MyGraph(JFrame parent, AbstractDevice par).
 *
 * @return null
 *-------------------------------------------------------------------*/
{
  return null;
}

public boolean isVersion2c()
/**---------------------------------------------------------------------
 * Override this default implementation if the chassis does not support
 * SNMPv2c.
 *
 * @return true
 *--------------------------------------------------------------------*/
{
  return true;

} // End isVersion2c

public Class getDialogClass()
/**---------------------------------------------------------------------
 * Override this method to return a Dialog view class extension. The
 * default implementation returns a class in the renlara package. You should
 * derive your class from the Dialogs class, and give it a name like
 * "ExtDialogs".
 * The path (without package component) of the derived DialogClass
 * must be "com.renlara.dm.dialogs."
 *--------------------------------------------------------------------*/
{
  return Dialogs.class;

}


public Class getMibVariableFormatClass()
{
  return MibVariableFormat.class;
}

public Class getCommonDeviceActionClass()
/*-------------------------------------------------------------------
 *
 * Device specific common device actions, unfortunately.
 *
 *-------------------------------------------------------------------*/
{
  return null;
}

public int getMaxVarBindInPDU()
{
  return 60;
}

public String getHelpSetName()
/**-------------------------------------------------------------------
 * Returns the default name of a help set.
 *
 * @return The base help set name, "help/current."
 *-------------------------------------------------------------------*/
{
  return "help/current";
}

public int getMaxNumPowerSupplies()
/**-------------------------------------------------------------------
 * Limits polling to 2 power supplies.
 *
 * @return The max number of power supplies, which is 2
 *-------------------------------------------------------------------*/
{
  return DEFAULT_MAX_NUM_PS;
}

public int getMaxNumFans()
/**-------------------------------------------------------------------
 * Limits polling to 2 fans.
 *
 * @return The max number of fans, which is 2
 *-------------------------------------------------------------------*/
{
  return DEFAULT_MAX_NUM_FANS;
}

public int getMaxNumCards()
/**-------------------------------------------------------------------
 * Returns the maximum number of cards a chassis can contain. This is
 * used to determine the number of cards to poll.
 *
 * @return The max number of cards, which is 16.
 *-------------------------------------------------------------------*/
{
  return DEFAULT_MAX_NUM_CARDS;
}

public int[] getFcIfIndices()
{
  return DEFAULT_FC_IF_INDICES;
}

public final void setSlotMembers(int[] slotMembers)
{
  _SlotMembers = slotMembers;
}

// returns the slot numbers from the array tsDevCardSlotMember
public final int[] getSlotMembers()
{
  return _SlotMembers;
}

public int nameToIfIndex(int card, int port) {
  // Type 1 is passed as the default interface type when only card and port are given.
  return nameToIfIndex(card, port, 1);
}

public int nameToIfIndex(String ifName)
{
  return getIfIndexEncoder().nameToIfIndex(ifName);
}

public String ifIndexToName(int ifIndex)
/**-------------------------------------------------------------------
 * Returns the card and port naming string of an ethernet type of
 * ifIndex, e.g., 1.1, 1.4, etc. It is specific to each chassis since
 * the ifIndex value encoding scheme differs between chasssis.
 * For information only, never interpret this string to generate any
 * meaningful values other than displaying on UI components,
 * for example, string comparisons.
 *
 * @return "c.p"
 *-------------------------------------------------------------------*/
{
  return getIfIndexEncoder().ifIndexToName(ifIndex);
}

public int ifIndex2Card(int ifIndex)
/**-----------------------------------------------------------------
 * Returns the card number encoded in "ifIndex." This method is
 * specific to each chassis, since the ifIndex value encoding scheme
 * differs significantly between chasssis.
 * ---------------------------------------------------------------*/
{
    return getIfIndexEncoder().ifIndex2Card(ifIndex);
}

public int ifIndex2Port(int ifIndex)
/**-----------------------------------------------------------------
 * Returns the port number encoded in "ifIndex." This method is
 * specific to each chassis, since the ifIndex value encoding scheme
 * differs significantly between chasssis.
 * ---------------------------------------------------------------*/
{
  return getIfIndexEncoder().ifIndex2Port(ifIndex);
}

public int nameToIfIndex(int card, int port, int type)
{
  return getIfIndexEncoder().nameToIfIndex(card,port,type);
}

public int ifIndex2Type(int ifIndex)
{
  return getIfIndexEncoder().ifIndex2Type(ifIndex);
}

public void autoSaveConfig(JFrame parent, SnmpSession session)
/**-------------------------------------------------------------------
 * Automatically saves configuration, if the device supports.
 *
 * The base class implementation does not support auto save of
 * configuration information.
 *-------------------------------------------------------------------*/
{
  return;
}

public void trapRegister(SnmpSession session) throws SnmpException
{
  Discover.getInstance().getView().setRegisteredForTraps(true);
  TrapLog.addTrapListener(Discover.getInstance().getView());
}

public void trapListener(SnmpSession session, SnmpPDU pdu)
{

  return;
}

public static void fmBaseline(JFrame frame, SnmpSession session)
{
  return;
}

public void hotSwap(SnmpSession session) throws SnmpException
/**-------------------------------------------------------------------
 * Sends a GetBulk request for the card operational types; the
 * response is handled in callback().
 *-------------------------------------------------------------------*/
{
  String mibName = "tsDevCardOperType";
  // The OID is resolved once from the MIB name and cached; callback() uses it as the prefix that
  // filters the returned rows.
  if (_operType == null)
    _operType = new SnmpOID(MibNode.get(mibName).getOid());
  // PDU type byte -91 is sent with max-repetitions set to the card limit, so one request returns
  // up to getMaxNumCards() rows; callback() handles the reply.
  SnmpPDU pdu = new SnmpPDU((byte) -91, new Array());
  pdu.setMaxRptr(getMaxNumCards());
  pdu.addNull(_operType);
  // Request id 0 is always used; callback() does not look at reqid and treats every reply as a
  // hotSwap response.
  pdu.setReqid(0);
  session.send(pdu, this);
}

public Map getCodeToMenuMap() {
  return codeToMenuMap;
}

public void elementSelectionChanged(PhysicalElement[] curSelection) {
  // default implementation does nothing
}

public void callback(SnmpSession session,
		     int reqid,
		     SnmpPDU pdu,
		     boolean timedOut)
{
  // callback only come from hotSwap
  boolean rediscover = false;
  boolean firstTime = false;
  // On timeout or an SNMP error the stored card types are left unchanged and no rediscover
  // happens.
  if (timedOut || pdu.getError() != 0)
     return;
  int numVars = pdu.getVariables().size();
  // On the first response there is nothing to compare against, so the array is created and
  // firstTime suppresses a rediscover that would otherwise fire on every initial poll.
  if (_cardTypes == null)
  {
    _cardTypes = new int[numVars];
    firstTime = true;
  }
  // A changed number of rows from the GetBulk means cards were added or removed; the array is
  // resized and every entry is treated as changed.
  if (_cardTypes.length != numVars)
  {
    rediscover = true;
    _cardTypes = new int[numVars];
  }
  for(int i=0; i<numVars; i++)
  {
    SnmpVarBind vb = (SnmpVarBind)pdu.getVariables().elementAt(i);
    // GetBulk can walk past the end of the tsDevCardOperType column, so rows outside that subtree
    // are skipped and their entries keep their previous value.
    if (vb.getOid().startsWith(_operType))
    {
      int[] oid = vb.getOid().getValue();
      // The last sub-identifier of the instance OID is taken as the slot number.
      int slot = oid[oid.length-1];
      int type = ((SnmpInt)vb.getVar()).getValue();
      // Slot and type are packed together so a card of the same type moving to another slot still
      // counts as a change, e.g. slot 3, type 12 gives 3012.
      int slot_and_type = encodeSlotCardType(slot, type);
      if (slot_and_type != _cardTypes[i])
        rediscover = true;
      _cardTypes[i] = slot_and_type;
    }
  }// for
  // Rediscovery runs only when a later poll differs from the stored state; the first response just
  // records a baseline.
  if (!firstTime && rediscover)
    PhysicalStatus.getInstance().rediscover(": card(s) inserted/removed.",
                                            0);

}

/**
 * The packing assumes type stays below 1000; a larger type would spill into the slot part and
 * decode wrongly, e.g. slot 2, type 1005 gives 3005, which decodes as slot 3, type 5.
 */
protected int encodeSlotCardType(int slot, int type)
{
  return slot*1000 + type;
}

/**
 * Inverse of encodeSlotCardType: 3012 / 1000 gives slot 3.
 */
protected int decodeCardSlot(int encodedVal)
{
  return encodedVal / 1000;
}

/**
 * Inverse of encodeSlotCardType: 3012 % 1000 gives type 12.
 */
protected int decodeCardType(int encodedVal)
{
  return encodedVal % 1000;
}

public void closeDevice()
{
  // Clearing the stored card types makes the next hotSwap response act as a first poll again, so
  // reopening a device does not trigger a rediscover.
  _cardTypes = null;
}

public void endDiscovery() throws SnmpException
{
  // Error text properties are installed globally on SnmpException at the end of each discovery.
  SnmpException.setErrorProperties(getErrorProperties());
}

protected Properties getErrorProperties()
{
  final Properties errorProps = new Properties();
  // A missing or unreadable errors.properties file is ignored and results in an empty Properties
  // object.
  try {
    Util.load(errorProps, "/com/renlara/dm/errors.properties", this);
  } catch (IOException ioe){} // ignore
  return errorProps;
}

public DevicePropertiesIf getPropertiesPanel(JPanel parent)
/**
 * Get an object into which to put device specific properties
 */
{
  return null;
}

public String toString() {
  return "Chassis";
}

}// class
