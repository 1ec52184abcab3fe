/*
 * Models a chassis with sixteen card slots, two power plugs and status LEDs for the device
 * manager, and drives its management actions over SNMP. Layout queries (getChildPos,
 * getChildSubclass, getChildIndex) tell the view where each child element goes and which element
 * class to build, and card classes are chosen by reading every slot's operational type in one bulk
 * request. Menu handlers open topology, storage, subnet and log windows, save the configuration
 * and reboot the chassis. The slow actions run an AbstractTask on a new thread while a
 * StatusMonitor shows its progress in the status bar. The window fields are created lazily, reused
 * while showing and disposed in closeDevice.
 */
package com.renlara.dm;

import com.renlara.dm.elements.Card;
import com.renlara.dm.elements.CardUnsupported;
import com.renlara.dm.elements.CcCardUnsupported;
import com.renlara.dm.elements.IbCardUnsupported;
import com.renlara.dm.elements.PowerPlug;
import com.renlara.dm.elements.PowerPlug_E;
import com.renlara.dm.elements.Power_Led;
import com.renlara.dm.log.SysLogDialog;
import com.renlara.mo.ConfigManager;
import com.renlara.mo.MOFactory;
import com.renlara.mo.MoException;
import com.renlara.storage.AbstractStatusDisplayer;
import com.renlara.storage.AbstractTask;
import com.renlara.storage.StatusMsg;
import com.renlara.storage.StorageManager;
import com.renlara.subnet.FabricManagerImpl;
import com.renlara.tm.TopologyManager;
import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.Discover;
import com.galtetix.dm.PhysicalElement;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ChassisIGR extends Chassis {

    public static final int MAX_NUM_PS = 2;
    public static final int MAX_NUM_FANS = 4;

    /**
     * Type code that decodeCardType yields for a controller card; getNumCards counts it to decide
     * whether saveConfig and rebootChassis offer standby-controller choices.
     */
    public static final int CARD_TYPE_CONTROLLER = 2;

    // Ethernet
    public static final int CARD_TYPE_EN_4PORT_1G = 6;

    // Fiber Channel
    public static final int CARD_TYPE_FC_4PORT_2G = 7;

    // InfiniBand
    public static final int CARD_TYPE_IB_12PORT_4X = 8;

    // Ethernet
    public static final int CARD_TYPE_EN_6PORT_1G = 9;

    // Fiber Channel
    public static final int CARD_TYPE_FC_2PORT_2G = 10;

    public static final int CARD_TYPE_CONTROLLER_IB_12PORT_4X = 11;

    /**
     * Child element classes the view lays out; getChildPos, getChildSubclass and getChildIndex
     * each branch on these same classes.
     */
    static final Class[] _Children = {
        // Children element
        PowerPlug_E.class,
        PowerPlug.class,
        Card.class
    };

    // Children's positions in the chassis.
    static final int[][] POWER_POSITION1 = {{
            21, 18}
    };
    /**
     * Single position for the PowerPlug child at the right edge, while PowerPlug_E uses
     * POWER_POSITION1 at the left.
     */
    static final int[][] POWER_POSITION2 = {{
            731, 18}
    };
    /**
     * Pixel position of each card slot, indexed by slot number minus one; its 16 entries also size
     * the array getChildSubclass fills for cards. Entries 0 and 13 have a second coordinate of 87
     * instead of the 13 shared by entries 1 to 12, and entries 14 and 15 share a first coordinate
     * of 15.
     */
    static final int[][] _CardPos = {
        {
            14, 87}
        , {
            69, 13}
        , {
            122, 13}
        , {
            177, 13}
        , {
            231, 13}
        , {
            286, 13}
        , {
            340, 13}
        , {
            395, 13}
        , {
            449, 13}
        , {
            504, 13}
        , {
            559, 13}
        , {
            613, 13}
        , {
            668, 13}
        , {
            723, 87}
        , {
            15, 228}
        , {
            15, 276}
    };
    /**
     * Returned by getChildPos for any class it does not list, so fan LEDs and every other
     * unmatched child get this single position.
     */
    static final int[][] _FanLedPos = {{
            55, 82
        }
    };
    /**
     * Two positions, one per power LED, side by side on the same row.
     */
    static final int[][] _PowerLedPos = {
        {
            29, 82
        }, {
            40, 82
        }
    };

    /**
     * Index arrays handed out by getChildIndex; each plug maps to one fixed index, 1 or 2.
     */
    static final int POWER1_INDEX[] = {1};
    static final int POWER2_INDEX[] = {2};
    /**
     * Row i holds slot number i + 1, so getChildIndex(Card.class, 0) returns {1} and index 15
     * returns {16}.
     */
    static final int _CardIndex[][] = {{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}};
    static final int _PowerIndex[][] = {{1}, {2}};

    /**
     * Windows opened on demand by the show methods and reused while still showing; closeDevice
     * disposes the topology, storage and log windows and clears those fields.
     */
    private TopologyManager _topoManager;
    private StorageManager _storageManager;
    private FabricManagerImpl _subnetMgr;
    private SysLogDialog _logViewer;

    public int getMaxVarBindInPDU() {
        return 120;
    }

    public int getMaxNumPowerSupplies() {
        return MAX_NUM_PS;
    }

    public int getMaxNumFans() {
        return MAX_NUM_FANS;
    }

    public String getBitmap() {
        return "em_chassis_68.gif";
    }

    public Class[] getChildren() {
        return _Children;
    }

    /**
     * Falls through to _FanLedPos for any class not matched, including null.
     */
    public int[][] getChildPos(Class child) {
        if (child == PowerPlug_E.class) {
            return POWER_POSITION1;
        } else if (child == PowerPlug.class) {
            return POWER_POSITION2;
        } else if (child == Card.class) {
            return _CardPos;
        } else if (child == Power_Led.class) {
            return _PowerLedPos;
        } else {
            return _FanLedPos;
        }
    }

    /**
     * Builds one element class per position of child. Power plugs get their own class back in a
     * one-element array. Other children get an array sized by getChildPos and filled from a
     * GetBulk on tsDevCardOperType, with max repetitions set to getMaxNumCards. A position with no
     * matching reply stays null.
     */
    public Class[] getChildSubclass(Class child) {
        Class[] subClass = new Class[getChildPos(child).length];

        if (child != Card.class && (child == PowerPlug.class || child == PowerPlug_E.class)) {
            return new Class[]{child};
        }

        // Get the operational type of every slot with one GetBulk request (PDU type 0xA5)
        SnmpPDU pdu = new SnmpPDU((byte) -91, new Array());
        pdu.setMaxRptr(getMaxNumCards());
        SnmpOID operType = new SnmpOID(MibNode.get("tsDevCardOperType").getOid());
        pdu.addNull(operType);

        try {
            SnmpPDU resp = getView().getSession().send(pdu);

            for (int i = 0; i < resp.getVariables().size(); ++i) {
                SnmpVarBind vb = (SnmpVarBind) resp.getVariables().elementAt(i);

                // A GetBulk can run past the end of the column into the next object, so only
                // bindings under tsDevCardOperType are used.
                if (vb.getOid().startsWith(operType)) {
                    int[] oid = vb.getOid().getValue();
                    // For example, a binding whose OID ends in 14 fills subClass[13].
                    int slot = oid[oid.length - 1] - 1; // Oids start from 1, arrays start from 0
                    int type = ((SnmpInt) vb.getVar()).getValue();
                    subClass[slot] = getChildSubclass(child, slot, type);
                }
            }
        } catch (SnmpException e) {
            // Turns the SNMP failure into an unchecked exception, so callers never receive a
            // partly filled array.
            throw new IllegalStateException("Cannot read the card types: " + e.getMessage());
        }

        return subClass;
    }

    /**
     * Resolves the class by name: the child's fully qualified name, an underscore and the type
     * code, so Card.class with type 8 loads the class Card_8 in Card's package through this
     * class's loader. When no such class exists, a placeholder is chosen by slot position instead.
     */
    protected Class getChildSubclass(Class childClass, int slot, int type) {
        try {
            String className = childClass.getName() + "_";
            ClassLoader loader = getClass().getClassLoader();

            return loader.loadClass(className + type);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            // Controller cards sit in slots 1 and 14, IB cards in slots 15 and 16
            if (slot == 0 || slot == 13) {
                return CcCardUnsupported.class;
            } else if (slot == 14 || slot == 15) {
                return IbCardUnsupported.class;
            } else {
                return CardUnsupported.class;
            }
        }
    }

    /**
     * Returns the SNMP index of one child; index only matters for cards, where it picks the row of
     * _CardIndex, and any other class gets null.
     */
    public int[] getChildIndex(Class child, int index) {
        if (child == PowerPlug_E.class) {
            return POWER1_INDEX;
        } else if (child == PowerPlug.class) {
            return POWER2_INDEX;
        } else if (child == Card.class) {
            return _CardIndex[index];
        }

        return null;
    }

    /**
     * Counts entries of the inherited _cardTypes whose decoded type equals cardType; with no card
     * types loaded it returns 0.
     */
    public int getNumCards(int cardType) {
        int num = 0;

        if (_cardTypes != null) {
            for (int i = 0; i < _cardTypes.length; i++) {
                if (decodeCardType(_cardTypes[i]) == cardType) {
                    ++num;
                }
            }
        }

        return num;
    }

    @Override
    public void closeDevice() {
        // Base cleanup runs first, then the windows this chassis opened.
        super.closeDevice();

        if (_topoManager != null) {
            _topoManager.dispose();
            _topoManager = null;
        }

        // The managers MOFactory keeps for the current Discover session are removed whether or not
        // a topology window was ever opened.
        MOFactory.removeTopoManager(Discover.getSession());
        MOFactory.removeSrpManager(Discover.getSession());

        if (_storageManager != null) {
            _storageManager.dispose();
            _storageManager = null;
        }

        if (_logViewer != null) {
            _logViewer.dispose();
            _logViewer = null;
        }
    }

    /**
     * Enables the edit and graph menu items from the current selection. Each flag starts true and
     * is cleared when a selected element's dialog name lacks the matching prefix, so selecting a
     * port (editPort...) together with a card (editCard...) disables both edit items. A null
     * element, or a null or empty selection, disables all four.
     */
    public void elementSelectionChanged(PhysicalElement[] curSelection) {
        // Without a menu map there is nothing to update.
        if (codeToMenuMap == null) {
            return;
        }

        boolean editPortEnabled = true;
        boolean editCardEnabled = true;
        boolean graphPortEnabled = true;
        boolean graphCardEnabled = true;

        if ((curSelection != null) && (curSelection.length != 0)) {
            // An edit/graph action stays enabled only if every selected element supports it.
            for (int i = 0; i < curSelection.length; ++i) {
                if (curSelection[i] == null) {
                    editPortEnabled = false;
                    editCardEnabled = false;
                    graphPortEnabled = false;
                    graphCardEnabled = false;
                    break;
                }

                String editMethod = curSelection[i].getEditDialog();
                String graphMethod = curSelection[i].getGraphDialog();

                if (editMethod == null) {
                    editPortEnabled = false;
                    editCardEnabled = false;
                } else {
                    if (editPortEnabled && (editMethod.startsWith("editPort") == false)) {
                        editPortEnabled = false;
                    }
                    if (editCardEnabled && (editMethod.startsWith("editCard") == false)) {
                        editCardEnabled = false;
                    }
                }

                if (graphMethod == null) {
                    graphPortEnabled = false;
                    graphCardEnabled = false;
                } else {
                    if (graphPortEnabled && (graphMethod.startsWith("graphPort") == false)) {
                        graphPortEnabled = false;
                    }
                    if (graphCardEnabled && (graphMethod.startsWith("graphCard") == false)) {
                        graphCardEnabled = false;
                    }
                }
            }
        } else {
            editPortEnabled = false;
            editCardEnabled = false;
            graphPortEnabled = false;
            graphCardEnabled = false;
        }

        // Er follows the card edit flag, Ec the port edit flag, GC the card graph flag and GP the
        // port graph flag; codes missing from the map are skipped.
        JMenuItem menuItem = (JMenuItem) codeToMenuMap.get("Er");
        if (menuItem != null) {
            menuItem.setEnabled(editCardEnabled);
        }

        menuItem = (JMenuItem) codeToMenuMap.get("Ec");
        if (menuItem != null) {
            menuItem.setEnabled(editPortEnabled);
        }

        menuItem = (JMenuItem) codeToMenuMap.get("GC");
        if (menuItem != null) {
            menuItem.setEnabled(graphCardEnabled);
        }

        menuItem = (JMenuItem) codeToMenuMap.get("GP");
        if (menuItem != null) {
            menuItem.setEnabled(graphPortEnabled);
        }
    }

    /**
     * Offers to save a modified configuration before rebooting. Answering yes starts the save and
     * returns at once; the reboot prompt then comes from the completion listener when the save
     * task ends, since taskEnded calls the listener at every severity. Answering no, or having no
     * changes, goes straight to rebootChassis.
     */
    public void reboot() {

        final SnmpSession session = Discover.getSession();
        final JFrame parentFrame = Discover._Dm;

        // Test for config changes
        try {
            ConfigManager configMgr = MOFactory.createConfigManager(session);
            if (configMgr.isConfigSaveNecessary()) {
                String message = "The system configuration has been modified, save changes?";
                int ans = JOptionPane.showConfirmDialog(parentFrame,
                        message, parentFrame.getTitle(),
                        JOptionPane.YES_NO_OPTION);
                if (ans == JOptionPane.YES_OPTION) {
                    // Save config and reboot...
                    TaskCompletionListener listener = new TaskCompletionListener() {

                        public void taskCompleted(AbstractTask task) {
                            rebootChassis();
                        }
                    };

                    saveConfig(parentFrame, session, listener);
                    return;
                }
            }
        } catch (MoException moe) {
            Util.errorMessage(parentFrame, "Error checking for changes: " + moe.getMessage());
            // Try to reboot even though we couldn't check for changes
        }

        rebootChassis();
    }

    /**
     * Asks for confirmation, then writes the reboot action. The failover checkbox is shown only
     * when more than one controller card is counted; otherwise it stays unselected and the plain
     * reboot action is sent. Cancel or closing the dialog sends nothing.
     */
    protected void rebootChassis() {
        JFrame parent = (JFrame) SwingUtilities.windowForComponent(Discover.getInstance().getView());

        String prompt = "The chassis will now be rebooted.";
        JCheckBox cb = new JCheckBox("Do not failover to standby controller");
        Object message = prompt;
        if (getNumCards(CARD_TYPE_CONTROLLER) > 1) {
            message = new Object[]{prompt, cb};
        }

        int option = JOptionPane.showConfirmDialog(parent, message, parent.getTitle(),
                JOptionPane.OK_CANCEL_OPTION);
        boolean proceed = option == JOptionPane.OK_OPTION;
        boolean rebootAll = cb.isSelected();
        // Reboot all is sent when the box is ticked and reboot otherwise; both values go to the
        // scalar tsSysGlobalAction.0.
        int action = rebootAll ? ACTION_REBOOT_ALL : ACTION_REBOOT;

        if (proceed) {
            try {
                // Instance 0 of the object, set through the Discover session; success only updates
                // the status text, and a failure is printed and shown in a dialog.
                SnmpOID oid = new SnmpOID(MibNode.get("tsSysGlobalAction").getOid(), 0);
                Discover.getSession().set(oid, new SnmpInt(action));
                Discover._Dm.setStatus("System is rebooting...");
            } catch (SnmpException ex) {
                ex.printStackTrace();
                Util.errorMessage(parent, ex.getMessage());
            }
        }
    }

    /* toplogy manager */
    public void showTopology(JFrame parentFrame, SnmpSession session) {
        // A window that is still showing is raised and restored from iconified; otherwise a new
        // TopologyManager replaces the field, so a closed window is never reused.
        if ((_topoManager != null) && _topoManager.isShowing()) {
            _topoManager.show();
            _topoManager.setState(Frame.NORMAL);
        } else {
            _topoManager = new TopologyManager(parentFrame, session);
            _topoManager.pack();
            Util.centerOnScreen(_topoManager);
            _topoManager.show();
        }
    }

    /**
     * The StorageManager is built on a background thread by InitStorageTask, which assigns and
     * shows it on the event thread, so the field keeps its old value until then. The monitor
     * reports progress in the status bar with no completion listener.
     */
    public void showStorage(JFrame parentFrame, SnmpSession session) {
        if ((_storageManager != null) && _storageManager.isShowing()) {
            _storageManager.show();
            _storageManager.setState(Frame.NORMAL);
        } else {
            try {
                InitStorageTask initTask = new InitStorageTask(parentFrame, session);
                Thread initThread = new Thread(initTask);
                initThread.start();
                StatusMonitor statusMonitor = new StatusMonitor(this, Discover._Dm);
                statusMonitor.monitorProgress(initTask, null);
            } catch (Exception e) {
                Util.errorMessage(parentFrame, e);
            }
        }
    }

    /**
     * The log dialog is created once and reused even after it was hidden, until closeDevice
     * disposes it; setState brings it back from iconified.
     */
    public void viewLogs(JFrame parentFrame, SnmpSession session) {
        if (_logViewer == null) {
            _logViewer = new SysLogDialog(parentFrame, session);
            _logViewer.setSize(new Dimension(700, 500));
            Util.centerOnScreen(_logViewer);
        }

        _logViewer.show();
        _logViewer.setState(Frame.NORMAL);
    }

    /**
     * Delegates to reboot(), which takes the session and frame from Discover instead of these
     * arguments.
     */
    public void reboot(JFrame parentFrame, SnmpSession session) {
        reboot();
    }

    public void saveConfig(JFrame parentFrame, SnmpSession session) {
        saveConfig(parentFrame, session, null);
    }

    /**
     * Asks about the standby controller only when more than one controller card is counted; with
     * one, saveAll stays false. The save runs on its own thread, and completionListener, when not
     * null, is called by the StatusMonitor once the task ends.
     */
    public void saveConfig(JFrame parentFrame, SnmpSession session, TaskCompletionListener completionListener) {
        boolean saveAll = false;

        if (getNumCards(CARD_TYPE_CONTROLLER) > 1) {
            String message = "Save configuration to standby controller?";
            int ans = JOptionPane.showConfirmDialog(parentFrame,
                    message, parentFrame.getTitle(),
                    JOptionPane.YES_NO_OPTION);

            saveAll = (ans == JOptionPane.YES_OPTION);
        }

        try {
            SaveConfigTask saveTask = new SaveConfigTask(session, saveAll);
            Thread saveThread = new Thread(saveTask);
            saveThread.start();
            StatusMonitor statusMonitor = new StatusMonitor(this, Discover._Dm);
            statusMonitor.monitorProgress(saveTask, completionListener);
        } catch (Exception e) {
            Util.errorMessage(parentFrame, e);
        }
    }

    /**
     * Reuses the subnet view while it is visible; otherwise InitSubnetTask builds a
     * FabricManagerImpl off the event thread and assigns _subnetMgr on it.
     */
    public void showSubnets(JFrame parentFrame, SnmpSession session) {
        if ((_subnetMgr != null) && _subnetMgr.isViewVisible()) {
            _subnetMgr.showSubnetView();
        } else {
            try {
                InitSubnetTask initTask = new InitSubnetTask(parentFrame, session);
                Thread initThread = new Thread(initTask);
                initThread.start();
                StatusMonitor statusMonitor = new StatusMonitor(this, Discover._Dm);
                statusMonitor.monitorProgress(initTask, null);
            } catch (Exception e) {
                Util.errorMessage(parentFrame, e);
            }
        }
    }

    /**
     * Callback interface passed to saveConfig().
     */
    public interface TaskCompletionListener {

        /**
         * Receives the task the monitor was tracking when it ended; it is called after failed
         * tasks as well as successful ones.
         */
        public void taskCompleted(AbstractTask task);
    }

    // Shows task progress in the device manager's status bar.
    public static class StatusMonitor extends AbstractStatusDisplayer {

        /**
         * Device manager whose status bar and busy state show progress; showBusy skips the call
         * when it is null.
         */
        DeviceManager dm;
        TaskCompletionListener completionListener;
        private final ChassisIGR chassis;

        public StatusMonitor(ChassisIGR chassis, DeviceManager dm) {
            this.chassis = chassis;
            this.dm = dm;
        }

        public void showBusy(boolean bBusy) {
            if (dm != null) {
                dm.setBusy(bBusy);
            }
        }

        public void showStatusMsg(StatusMsg statusMsg) {
            if (statusMsg != null) {
                dm.setStatus(statusMsg.getText());
            }
        }

        /**
         * Stores the listener before handing the task to the base displayer, so taskEnded finds it
         * when the task finishes.
         */
        public synchronized void monitorProgress(AbstractTask pr, TaskCompletionListener completionListener) {
            this.completionListener = completionListener;
            super.monitorProgress(pr);
        }

        /**
         * Status text comes first, then the optional error dialog, then the listener; reboot()
         * relies on the listener firing here to continue after a save.
         */
        public void taskEnded(StatusMsg statusMsg) {
            showStatusMsg(statusMsg);

            // An error also brings up an error dialog on top of the status text.
            if (statusMsg.getSeverity() >= StatusMsg.ERROR) {
                Util.errorMessage(dm, statusMsg.getText());
            }

            if (completionListener != null) {
                completionListener.taskCompleted(currentTask);
            }
        }

        public void clear() {
            dm.setStatus("");
        }
    }

    // Task to initialize the FabricManager.
    public class InitSubnetTask extends AbstractTask {

        SnmpSession session;
        JFrame parentFrame;

        public InitSubnetTask(JFrame parentFrame, SnmpSession session) {
            this.session = session;
            this.parentFrame = parentFrame;
        }

        /**
         * Cancellation is not supported; the task runs until run returns.
         */
        public void cancelTask() // ignore
        {
        }

        /**
         * Progress follows the convention the three tasks share: 1 while working, 100 on success,
         * -1 on error. The manager is constructed on this worker thread, while its assignment and
         * display are posted to the event thread, so _subnetMgr changes only there. Success is
         * reported as soon as the post is queued, before the view appears.
         */
        public void run() {
            try {
                progressPercentage = 1;
                try {
                    setInfoStatus("Initializing Subnet Management...");
                    progressPercentage = 1;

                    final FabricManagerImpl subnetMgr = new FabricManagerImpl(parentFrame, session);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _subnetMgr = subnetMgr;
                            _subnetMgr.showSubnetView();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    setErrorStatus("Error Initializing Subnet Management: " + e.getMessage());
                    progressPercentage = -1;      //error
                    return;
                }

                setInfoStatus(" ");
                progressPercentage = 100;
            } catch (Exception e) {
                e.printStackTrace();
                setErrorStatus("Internal Error: " + e.getMessage());
                progressPercentage = -1;      //error
            } finally {
                // Any value left strictly between 0 and 100, such as the 1 left when a throwable
                // that is not an Exception escapes, is marked as an error.
                if (progressPercentage > 0 && progressPercentage < 100) {
                    progressPercentage = -1;      //error
                }
            }
        }
    }

    // Task to initialize the Storage Manager.
    public class InitStorageTask extends AbstractTask {

        SnmpSession session;
        JFrame parentFrame;

        public InitStorageTask(JFrame parentFrame, SnmpSession session) {
            this.session = session;
            this.parentFrame = parentFrame;
        }

        public void cancelTask() // ignore
        {
        }

        /**
         * Same flow as InitSubnetTask: the StorageManager is built here on the worker thread, then
         * assigned, sized, centered and shown on the event thread.
         */
        public void run() {
            try {
                progressPercentage = 1;
                try {
                    setInfoStatus("Initializing Storage Manager...");
                    progressPercentage = 1;
                    final StorageManager storMgr = new StorageManager(parentFrame, session);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _storageManager = storMgr;
                            _storageManager.setSize(new Dimension(640, 590));
                            Util.centerOnScreen(_storageManager);
                            _storageManager.show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    setErrorStatus("Error Initializing Storage Manager: " + e.getMessage());
                    progressPercentage = -1;      //error
                    return;
                }

                setInfoStatus(" ");
                progressPercentage = 100;
            } catch (Exception e) {
                e.printStackTrace();
                setErrorStatus("Internal Error: " + e.getMessage());
                progressPercentage = -1;      //error
            } finally {
                // Only values outside 0 to 100 are reset here, so 1 and 100 pass through
                // unchanged.
                if (progressPercentage < 0 || progressPercentage > 100) {
                    progressPercentage = -1;      //error
                }
            }
        }
    }

    // Task to save the configuration.
    public class SaveConfigTask extends AbstractTask {

        SnmpSession session;
        boolean saveAll;

        public SaveConfigTask(SnmpSession session, boolean saveAll) {
            this.session = session;
            this.saveAll = saveAll;
        }

        public void cancelTask() // ignore
        {
        }

        /**
         * Creates a ConfigManager for the session and calls saveConfigAll when saveAll is set,
         * otherwise saveConfig, with a null configuration name. An MoException becomes an error
         * status with progress -1; any other Exception is reported as an internal error.
         */
        public void run() {
            try {
                progressPercentage = 1;
                try {
                    String configName = null;

                    ConfigManager configMgr = MOFactory.createConfigManager(session);
                    setInfoStatus("Saving configuration...");
                    // Progress 5 marks that the manager was created and the save is under way.
                    progressPercentage = 5;

                    if (saveAll) {
                        configMgr.saveConfigAll(configName);
                    } else {
                        configMgr.saveConfig(configName);
                    }

                } catch (MoException moe) {
                    setErrorStatus("Error saving configuration: " + moe.getMessage());
                    progressPercentage = -1;      //error
                    return;
                }

                setInfoStatus("Configuration saved.");
                progressPercentage = 100;
            } catch (Exception e) {
                e.printStackTrace();
                setErrorStatus("Internal Error: " + e.getMessage());
                progressPercentage = -1;      //error
            } finally {
                if (progressPercentage < 0 || progressPercentage > 100) {
                    progressPercentage = -1;      //error
                }
            }
        }
    }

}
