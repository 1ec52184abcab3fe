/*
 * Presents a modal dialog in which the user keeps a list of devices, each with an SNMP community
 * and an enabled flag, and saves that list to a properties file in the working directory. On
 * construction the UI is built first, then the saved file is read and pushed into the table model;
 * with no versioned file, a single entry is built from the current discovery session instead. Add
 * and Edit both go through one reused child dialog, which checks for a name, a community and an
 * address that resolves. The inner table model holds the rows, masks the communities and lets only
 * the enabled flag be edited in place. OK takes a snapshot of the rows into prevData and writes
 * the file, while Cancel restores the last snapshot and marks the dialog cancelled.
 */
package com.renlara.tm;

import com.renlara.lib.ui.MultiLineLabel;
import com.renlara.lib.ui.PropertiesPanel;
import com.renlara.lib.ui.TsDialog;
import com.galtetix.dm.DeviceConnectData;
import com.galtetix.dm.DeviceManager;
import com.galtetix.dm.Discover;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A dialog for displaying and editing a list of devices, along with community
 * paswords, for use in creating a Renlara topology diagram.
 */
public class DeviceListDialog extends TsDialog {
    /**
     * Location of the file that holds the list of renlara devices in custom
     * configuration files.
     */
    private static final String DEV_CONNECT_FILENAME = "TsDevices.properties";

    /** Current version of data in the DEV_CONNECT_FILENAME file. */
    private static final int VERSION = 1;
    
    private JPanel mainPanel;
    private MultiLineLabel explanatoryLabel;
    private JTable deviceTable;
    
    private JButton addBtn;
    private JButton editBtn;
    private JButton removeBtn;
    
    private JButton okBtn;
    private JButton cancelBtn;
    private JButton helpBtn;
    
    private JPasswordField defCommField;
    
    /** Set to true if user cancelled. */
    private boolean userCanceled = false;
    
    /** 
     * Set when the user presses 'OK', used to restore the device data if they 
     * cancel.
     */
    private DeviceConnectData[] prevData;
    
    /**
     * Holds the rows shown in deviceTable and is created in createBodyPanel, so it exists only
     * after initUI has run, which getDeviceData and setDeviceData rely on.
     */
    private SnmpConnectionsTableModel tableModel;
    
    /**
     * Created on first use by getConnectDialog and reused for every add and edit, so its fields
     * and flags carry over between uses and each caller resets what it needs.
     */
    private SnmpConnectionDialog connectDialog;
    
    /** Creates a new, empty dialog. */
    public DeviceListDialog() {
        // The UI is built before loading because loading ends in setDeviceData, which needs
        // tableModel and deviceTable to exist.
        init();
    }
    
    /** Creates a new, empty dialog. */
    public DeviceListDialog(Frame owner) {
        super(owner);
        init();
    }
    
    /** Creates a new, empty dialog. */
    public DeviceListDialog(Dialog owner) {
        super(owner);
        init();
    }
    
    /** Returns the collection of devices displayed on this dialog. */
    public DeviceConnectData[] getDeviceData() {
        // Returns a new array on each call, copied from the model's list, so changing that array
        // does not change the table rows.
        return tableModel.getAllDeviceSettings();
    }
    
    /** Sets the collection of devices displayed on this dialog. */
    public void setDeviceData(DeviceConnectData[] data) {
        if (data != null) {
            tableModel.setData(data);
            // Keeps this array as the state that Cancel restores; since loading at construction
            // also passes through here, cancelling before any OK restores the list read from the
            // file.
            prevData = data;
            Util.initColumnSizes(deviceTable, 10);
        }
    }
    
    /** Returns true iff the user cancelled the dialog. */
    public boolean didUserCancel() {
        return userCanceled;
    }
    
    protected void init() {
        initUI();
        
        // Load the list of devices saved to disk, if available
        try {
            loadDeviceConnectData();
        } catch (Exception exception) {
            // The message is shown later on the event thread rather than inside the constructor,
            // and the dialog is still built, with an empty table, because setDeviceData is only
            // reached when loading finishes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String msg = exception.getMessage();
                    Util.errorMessage(DeviceListDialog.this, msg);
                }
            });
        }
    }
    
    protected void initUI() {
        setContentPane(createMainPanel());
        setTitle("Specify Renlara Devices");
        // Because the dialog is modal, a caller that shows it waits until OK or Cancel disposes
        // it, and can then read didUserCancel and getDeviceData.
        setModal(true);
        pack();
        pack();
        setResizable(false);
    }
    
    protected JPanel createMainPanel() {
        mainPanel = new JPanel(new BorderLayout(5,5));
        
        mainPanel.add(createHeadingComponent(), BorderLayout.NORTH);
        mainPanel.add(createBodyPanel(), BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        
        return mainPanel;
    }
    
    protected JComponent createHeadingComponent() {
        MultiLineLabel label = new MultiLineLabel(
            "Specify all Renlara switches in your network. Additional " +
            "information will be collected from these devices to enhance " +
            "their representation in the topology map.");
        
        return label;
    }
    
    protected JComponent createBodyPanel() {
        JPanel bodyPanel = new JPanel(new BorderLayout(5, 10));
        
        // The model gets this dialog as its owner so that its error message, shown when enabling
        // is refused, has a parent window.
        tableModel = new SnmpConnectionsTableModel(this);
        deviceTable = new JTable(tableModel);
        // Single selection keeps Edit and Remove working on exactly one row, the one
        // getSelectedRow returns.
        deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Enable or disable 'edit' and 'remove' buttons when selection changes
        deviceTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // getSelectedRow gives -1 when nothing is selected, for example after the
                // selection is cleared, and that disables Edit and Remove again.
                int row = deviceTable.getSelectedRow();
                boolean rowSelected = (row != -1);
                removeBtn.setEnabled(rowSelected);
                editBtn.setEnabled(rowSelected);
            }
        });
       
        
        JScrollPane sp = new JScrollPane(deviceTable);
        // Fixes the scroll pane's preferred size at 300 by 100 pixels, which together with pack
        // sets the size of this non-resizable dialog.
        sp.setPreferredSize(new Dimension(300, 100));
        bodyPanel.add(sp, BorderLayout.CENTER);
        
        bodyPanel.add(createTableBtnPanel(), BorderLayout.EAST);
        return bodyPanel;
    }
    
    protected JComponent createTableBtnPanel() {
        JPanel buttonPanel = new JPanel();
        
        // One listener serves all three buttons and picks the action by comparing the event source
        // with the button fields, so those fields must be assigned before any click arrives.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                
                if (source == addBtn) {
                    addAction();
                } else if (source == editBtn) {
                    editAction();
                } else if (source == removeBtn) {
                    removeAction();
                }
            }
        };
        
        // Construct buttons
        addBtn = new JButton("Add");
        addBtn.addActionListener(listener);
        editBtn = new JButton("Edit");
        editBtn.addActionListener(listener);
        removeBtn = new JButton("Remove");
        removeBtn.addActionListener(listener);
        
        // disable these until a row is selected
        editBtn.setEnabled(false);
        // Edit and Remove start disabled; the table's selection listener turns them on once a row
        // is selected.
        removeBtn.setEnabled(false);
        
        // Three rows with any number of columns stacks Add, Edit and Remove vertically at equal
        // sizes.
        JPanel gridPanel = new JPanel(new GridLayout(3, 0, 5, 5));
        gridPanel.add(addBtn);
        gridPanel.add(editBtn);
        gridPanel.add(removeBtn);


        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        
        // With default GridBagConstraints the button grid keeps its preferred size and sits
        // centered in the panel instead of stretching to the table's height.
        buttonPanel.add(gridPanel, gbc);
        
        
        return buttonPanel;
    }
    
    protected JComponent createButtonPanel() {
        JPanel buttonPane = new JPanel();
        
        // Cancel does not dispose the dialog here; it goes through closeAction, which sends a
        // window-closing event.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                
                if (source == okBtn) {
                    okAction();
                } else if (source == cancelBtn) {
                    closeAction();
                } else if (source == helpBtn) {
                    helpAction();
                }
            }
        };
        
        okBtn = new JButton("OK");
        okBtn.addActionListener(listener);
        
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(listener);
        
        helpBtn = new JButton("Help");
        helpBtn.addActionListener(listener);
        
        buttonPane.add(okBtn);
        buttonPane.add(cancelBtn);
        buttonPane.add(helpBtn);
        
        setDefaultButton(okBtn);
        return buttonPane;
    }
    
    protected void okAction() {
        // Resets the flag, which can still be true from an earlier cancel of this same dialog
        // instance.
        userCanceled = false;
        
        try {
            // save the values 
            prevData = tableModel.getAllDeviceSettings();
            saveDeviceConnectData();
        } catch (Exception e) {
            String msg = e.getMessage();
            // A failed save is only reported; the dialog still closes and the rows stay in the
            // table.
            Util.errorMessage(this, msg);
        }
        
        dispose();
    }
    
    protected void closeWindow() {
        // Restore the data saved on last 'OK'
        setDeviceData(prevData);
        
        // Restoring first and then flagging the cancel leaves getDeviceData returning the last
        // list accepted or set; for example, two rows accepted at OK stay two rows even if a third
        // was added before Cancel.
        userCanceled = true;
        dispose();
    }
    
    protected void closeAction() {
        // Posts a WINDOW_CLOSING event to this dialog instead of disposing it directly, leaving
        // the close handling to whatever reacts to that event.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
    
    protected void helpAction() {
        // bring up the help page for this window
        Discover._Dm.helpAction("topology.deviceList", this);
    }
    
    protected void addAction() {
        SnmpConnectionDialog dialog = getConnectDialog();
        // Cleared once, before the loop, so after a duplicate is rejected the dialog reopens with
        // the user's entry still filled in for correction.
        dialog.clear();
        Util.centerOverWindow(this, dialog);
        
        boolean show = true;
        
        while (show) {
            // The outcome is read through didUserCancel and getConnectionSetting right after
            // defineNew returns.
            dialog.defineNew();
            
            if (!dialog.didUserCancel()) {
                DeviceConnectData setting = dialog.getConnectionSetting();

                if (!tableModel.containsSetting(setting)) {
                    // add it to the table, if the device isn't already a part
                    // of it.
                    tableModel.addDeviceSetting(setting);
                    show = false;
                } else {
                    // not unique, defined twice
                    Util.errorMessage(this, 
                        "Device already specified, please enter a different " +
                        "device name.");
                }
            } else {
                // Cancelling the child dialog ends the loop without adding anything.
                show = false;
            }
        }
    }
    
    protected void removeAction() {
        int selectedRow = deviceTable.getSelectedRow();
        
        if (selectedRow != -1) {
            // getDevice returns null for an out-of-range row, so a stale index removes nothing.
            DeviceConnectData setting = tableModel.getDevice(selectedRow);
            
            if (setting != null) {
                // remove the selected row from the table
                tableModel.removeDeviceSetting(setting);
            }
        }
    }
    
    protected void editAction() {
        int selectedRow = deviceTable.getSelectedRow();
        
        if (selectedRow != -1) {
            DeviceConnectData setting = tableModel.getDevice(selectedRow);
            
            if (setting != null) {
                // edit the existing setting
                SnmpConnectionDialog dialog = getConnectDialog();
                Util.centerOverWindow(this, dialog);
                // editSetting loads the row into the child dialog and locks the name field, so
                // only the community and the enabled flag can change; no duplicate check is done
                // because the device name stays the same.
                dialog.editSetting(setting);
                
                if (!dialog.didUserCancel()) {
                    // replace the old setting
                    setting = dialog.getConnectionSetting();
                    // Replaces the row at the same index with the returned object instead of
                    // changing the old one, so the array held in prevData keeps its earlier
                    // contents.
                    tableModel.setDeviceSetting(selectedRow, setting);
                }
            }
        }
    }
    
    protected SnmpConnectionDialog getConnectDialog() {
        if (connectDialog == null) {
            connectDialog = new SnmpConnectionDialog(this);
        }
        
        return connectDialog;
    }
    
    /**
     * Reads the saved list of devices and shows it in the table.
     */
    private void loadDeviceConnectData() throws IOException {
        // Load up the device list file
        Properties topoProperties = new Properties();
        InputStream is = null;

        try {
            is = new FileInputStream(DEV_CONNECT_FILENAME);
            // On a first run the file is missing and the properties stay empty, which leads to the
            // default single entry further down.
            topoProperties.load(is);
        } catch (FileNotFoundException fnfe) {
            // ignore, ie. do nothing, a first run won't have the file.
        } catch (IOException ex) {
            ex.printStackTrace();
            // Other read errors are logged and rethrown, which ends the load before any rows are
            // set; init reports them.
            throw ex;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        
        // Which version of the data file we are reading
        int fileVersion = 0;
        // A missing or non-numeric fileVersion leaves fileVersion at 0, which takes the default
        // branch below instead of reading the device keys.
        String strVer = topoProperties.getProperty("fileVersion");
        
        if (strVer != null) {
            try {
                fileVersion = Integer.parseInt(strVer);
            } catch (NumberFormatException nfe) {
                System.err.println(
                    "Cannot read topology properties, invalid file version: " +
                    strVer);
            }
        }
        
        String deviceName = "";
        String community = "";
        boolean enable = false;
        DeviceConnectData data;
        ArrayList dataList = new ArrayList();
        
        // read the different data depending on the version
        if (fileVersion == 1) {
            String devId = null;
            String propName = null;
            // Keys are numbered from 1 upward, the same way saveDeviceConnectData writes them.
            int deviceIndex = 1;
            
            // read the device names, communities and access
            while (deviceName != null) {
                devId = "device" + deviceIndex;
                propName = devId + "_name";
                deviceName = topoProperties.getProperty(propName);

                if (deviceName != null) {
                    propName = devId + "_community";
                    // A missing community reads as empty, so a file saved without passwords gives
                    // rows with empty communities.
                    community = topoProperties.getProperty(propName, "");

                    propName = devId + "_enabled";
                    if (community == null || community.length() == 0) {
                        // if the community is not defined, device cannot be
                        // enabled
                        enable = false;
                    } else {
                        // read the stored flag, disabled if it is missing
                        enable = getBooleanValue(topoProperties, propName, false);
                    }

                    // The single stored community is used as both the read and the write
                    // community, the same way the add dialog creates entries.
                    data = new DeviceConnectData(deviceName, community, community);
                    data.setEnabled(enable);
                    dataList.add(data);
                    deviceIndex++;
                }
            }
        } else {
            // No versioned file: default to a single entry in the table.
            // The device name comes from the renlara server, and the 
            // community from the SNMP session.
            deviceName = Discover._DeviceName;
            // Any exception thrown while taking the name or the session's community reaches init's
            // handler and leaves the table empty.
            community = Discover.getSession().getReadCommunity();
            enable = true;
            data = new DeviceConnectData(deviceName, community, community);
            data.setEnabled(enable);
            dataList.add(data);
        }

        // convert the device data to an array
        DeviceConnectData[] allData;
        
        allData = new DeviceConnectData[dataList.size()];
        dataList.toArray(allData);
        
        // Going through setDeviceData also makes this list the one that Cancel restores.
        setDeviceData(allData);
    }
    
    private void saveDeviceConnectData() throws IOException {
        Properties topoProperties = new Properties();
        // The version written is 1, the only version the loader reads device keys for, so even an
        // empty list is saved as version 1 and loads back as no rows rather than as the default
        // entry.
        topoProperties.setProperty("fileVersion", String.valueOf(VERSION));
        
        String devId = null;
        String propName = null;
        DeviceConnectData data;
        DeviceConnectData[] curData = tableModel.getAllDeviceSettings();
        // The index counts only the entries actually written, so a null array element is skipped
        // without leaving a gap in the numbering, which the loader would treat as the end of the
        // list.
        int index = 1;
        
        // Store the values to each property
        for (int i = 0; i < curData.length; i++) {
            data = curData[i];
            
            if (data != null) {
                devId = "device" + index;
                
                propName = devId + "_name";
                topoProperties.setProperty(propName, data.getDeviceName());
                
                propName = devId + "_community";
                
                String community = "";
                // When passwords are not to be saved, the community is written as empty; on the
                // next load such rows come back disabled, because the loader forces the flag off
                // for an empty community.
                if (DeviceManager._SavePassword) {
                    community = data.getReadCommunity();
                }
                
                topoProperties.setProperty(propName, community);
                
                propName = devId + "_enabled";
                topoProperties.setProperty(propName, 
                    String.valueOf(data.isEnabled()));
                
                index++;
            }
        }
        
        OutputStream os = null;
        
        try {
            os = new FileOutputStream(DEV_CONNECT_FILENAME);
            // FileOutputStream replaces the whole file, so devices removed from the table also
            // disappear from it.
            topoProperties.store(os, "List of Renlara devices");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            throw fnfe;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Falls back to defaultValue only when the key is missing; a value that is present goes
     * through Boolean.valueOf, which gives true only for "true" in any letter case, so "yes" reads
     * as false.
     */
    private boolean getBooleanValue(Properties p, String key, boolean defaultValue) {
        boolean boolVal = defaultValue;
        String strVal = p.getProperty(key);
        Boolean b;
        
        if (strVal == null) {
            System.err.println(
                "No such property: " + key);
        } else {
            b = Boolean.valueOf(strVal);
            
            if (b == null) {
                System.err.println(
                    "Warning property " + key + "is not a boolean value: " + strVal);
            } else {
                boolVal = b.booleanValue();
            }
        }
        
        return boolVal;
    }
    
    // ==== Inner Classes ====
    
    private static class SnmpConnectionsTableModel extends AbstractTableModel {
        /**
         * Backs the device table with a list of DeviceConnectData rows in three columns, masks
         * each community with one cached string per length, and lets only the enabled flag be
         * edited in the table; other changes replace whole rows through the dialog's add, edit and
         * remove actions. Masked communities are cut to this many characters.
         */
        private static final int MAX_COMMUNITY_LENGTH = 20;
        
        /** The character displayed for each password character. */
        private static final char COMMUNITY_ECHO_CHAR = '*';
        
        private final String[] COL_NAMES;
        
        /** References the column for the device name/ip address in a row. */
        protected static final int DEVICE_COL_INDEX = 0;
        
        /** References the column for the community belonging to a device. */
        protected static final int COMMUNITY_COL_INDEX = 1;
        
        /** 
         * Enable/disable column index. If true, then discovery will search for 
         * this device.
         */
        protected static final int ENABLED_COL_INDEX = 2;
        
        /**
         * The order of this list is the table's row order and also the order in which entries are
         * numbered when saved.
         */
        private ArrayList devices;
        
        // obstructed display representation for the community string of a 
        // particular size
        private ArrayList communityDisplayVals;
        
        private final DeviceListDialog owner;
        
        public SnmpConnectionsTableModel(DeviceListDialog owner) {
            this.owner = owner;
            COL_NAMES = new String[] {
                "Device",
                "SNMP Community",
                "Enabled"
            };
            
            devices = new ArrayList();
            // Holds one slot for each masked length from 0 to MAX_COMMUNITY_LENGTH, so 21 slots,
            // each null until getDisplayString first needs that length.
            communityDisplayVals = new ArrayList(MAX_COMMUNITY_LENGTH + 1);
            
            for (int i = 0; i <= MAX_COMMUNITY_LENGTH; i++) {
                communityDisplayVals.add(null);
            }
        }

        
        public int getColumnCount() {
            return COL_NAMES.length;
        }

        
        public int getRowCount() {
            return devices.size();
        }

        
        public String getColumnName(int column) {
            return COL_NAMES[column];
        }

        
        public boolean isCellEditable(int row, int col) {
            // only enable/disable is editable, edit must be used to change
            // the device name or community string
            return (col == ENABLED_COL_INDEX);
        }
        
        
        public Class getColumnClass(int c) {
            // Reports the class of the value in row 0, so the Enabled column reports Boolean and
            // JTable draws it as a check box.
            return getValueAt(0, c).getClass();
        }
        
        
        public Object getValueAt(int row, int col) {
            DeviceConnectData setting = (DeviceConnectData) devices.get(row);

            if (setting != null) {
                switch (col) {
                    case DEVICE_COL_INDEX:
                        return setting.getDeviceName();
                    case COMMUNITY_COL_INDEX:
                        // obstruct the community strings
                        return getDisplayString(setting.getReadCommunity());
                    case ENABLED_COL_INDEX:
                        return (setting.isEnabled() ? Boolean.TRUE : Boolean.FALSE);
                }
            }
            
            return null;
        }
        
        
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // NOTE: currently the only editable colum is the enable/disable
            // column, since changing the name or community would require changing
            // the table row associatively.  Add/edit must be used to change
            // a particular device setting.
            if (columnIndex == ENABLED_COL_INDEX) {
                DeviceConnectData curData = getDevice(rowIndex);
                
                if (curData != null) {
                    // the device cannot be enabled if no community string
                    // is defined
                    String community = curData.getReadCommunity();
                    
                    // This check runs before the new value is looked at, so with an empty
                    // community even unchecking is refused and the row stays as it is.
                    if (community == null || community.length() == 0) {
                        Util.errorMessage(owner, 
                            "The device cannot be enabled unless the\n" +
                            "community string has been specified.");
                        return;
                    }
                    
                    // Builds a new object instead of changing the stored one, so arrays handed out
                    // earlier, such as the dialog's prevData, keep the old flag and Cancel can
                    // restore it.
                    DeviceConnectData newData = new DeviceConnectData(
                        curData.getDeviceName(), curData.getReadCommunity(), 
                        curData.getWriteCommunity());
                    // aValue is cast to Boolean, which is what JTable's check box editor supplies
                    // for a column that reports Boolean.
                    newData.setEnabled(((Boolean)aValue).booleanValue());
                    setDeviceSetting(rowIndex, newData);
                }
            }
        }
        
        void setData(DeviceConnectData[] settings) {
            if (devices == null) {
                // table not initialized
                return;
            }
            
            // replace the existing data with the given list
            devices = new ArrayList(settings.length);

            for (int i = 0; i < settings.length; i++) {
                devices.add(settings[i]);
            }

            fireTableDataChanged();
        }
        
        void setDeviceSetting(int index, DeviceConnectData setting) {
            // A null setting or an out-of-range index is ignored without any error.
            if (setting != null && index >= 0 && index < devices.size()) {
                devices.set(index, setting);
                fireTableDataChanged();
            }
        }
        
        void addDeviceSetting(DeviceConnectData setting) {
            if (setting != null) {
                devices.add(setting);
                fireTableDataChanged();
            }
        }
        
        void removeDeviceSetting(DeviceConnectData setting) {
            if (devices.remove(setting)) {
                fireTableDataChanged();
            }
        }
        
        DeviceConnectData getDevice(int row) {
            if (row >= 0 && row < devices.size()) {
                return (DeviceConnectData) devices.get(row);
            }
            
            return null;
        }
        
        public DeviceConnectData[] getAllDeviceSettings() {
            // Copies the list into a new array sized to the row count; the elements are the same
            // objects the model holds.
            DeviceConnectData[] data = new DeviceConnectData[devices.size()];
            devices.toArray(data);
            return data;
        }
        
        public boolean containsSetting(DeviceConnectData setting) {
            if (setting != null) {
                try {
                    // Resolves the candidate once and compares it with each stored row's resolved
                    // address, so devices are matched by the address their names resolve to.
                    InetAddress address = setting.getDeviceAddress();
                    DeviceConnectData curSetting;
            
                    for (int i = 0; i < devices.size(); i++) {
                        curSetting = (DeviceConnectData) devices.get(i);
                
                        // A stored device whose name no longer resolves matches nothing; the scan
                        // goes on with the next row.
                        try {
                            if (curSetting != null && 
                                curSetting.getDeviceAddress().equals(address)) {
                                return true;
                            }
                        } catch (UnknownHostException uhe) {
                        }
                    }
                } catch (UnknownHostException uhe) {
                    // an unresolvable address is treated as not contained
                }
            }
            
            return false;
        }
        
        /**
         * Returns a display string for the given string, of the same length, 
         * but where all characters are replaced by the echo character.
         */
        protected String getDisplayString(String community) {
            // A community of 6 characters masks to six asterisks and one of 30 characters to 20,
            // so the display never shows more than MAX_COMMUNITY_LENGTH characters.
            int length = community.length();
            
            // reduce length of the display string to the maximum we will display
            length = Math.min(length, MAX_COMMUNITY_LENGTH);
            
            // re-use the same display string when the length is the same
            Object displayObj = communityDisplayVals.get(length);
            
            // The first request for a given length builds the masked string and stores it in that
            // slot; later rows with the same length reuse it.
            if (displayObj == null) {
                char[] displayChars = new char[length];
                
                for (int i = 0; i < displayChars.length; i++) {
                    displayChars[i] = SnmpConnectionsTableModel.COMMUNITY_ECHO_CHAR;
                }

                displayObj = new String(displayChars);
                communityDisplayVals.set(length, displayObj);
            }
            
            return displayObj.toString();
        }
    }
    
    /** Dialog for adding/editing a single device connection. */
    public static class SnmpConnectionDialog extends TsDialog {
        /**
         * The text fields and the check box are read by okAction and filled by
         * setConnectionSetting, editSetting and defineNew, so their contents persist between uses
         * of the shared instance.
         */
        JTextField nameField;
        JPasswordField communityField;
        JCheckBox enabledBox;
    
        JButton okBtn;
        JButton cancelBtn;
    
        boolean userCanceled = false;
    
        /**
         * Set on a successful OK and cleared on cancel; callers read it only when didUserCancel is
         * false.
         */
        DeviceConnectData connectionSetting;
    
        // Set to true to adjust the UI for editing an entry in the list.
        boolean isEdit = false;


        public SnmpConnectionDialog(Dialog parent) {
            super(parent, true);
            initUI();
        }
    
        public DeviceConnectData getConnectionSetting() {
            return connectionSetting;
        }
    
        /**
         * Copies the name and the read community into the fields but leaves the enabled box alone,
         * so callers set it themselves, as editSetting and defineNew do.
         */
        public void setConnectionSetting(DeviceConnectData setting) {
            if (setting != null) {
                nameField.setText(setting.getDeviceName());
                communityField.setText(setting.getReadCommunity());
            }
        }
        
        public void editSetting(DeviceConnectData setting) {
            if (setting != null) {
                setConnectionSetting(setting);
                nameField.setEnabled(false);
                enabledBox.setSelected(setting.isEnabled());
                isEdit = true;
                show();
            }
        }
    
        public void defineNew() {
            // A new entry starts enabled with an editable name field; the text fields keep
            // whatever they held unless clear was called first.
            nameField.setEnabled(true);
            enabledBox.setSelected(true);
            isEdit = false;
            show();
        }
    
        /** Clears all text boxes in the dialog. */
        public void clear() {
            nameField.setText("");
            communityField.setText("");
        }
    
        public void show() {
            // Hack to make sure the right field gets focus
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Runs later on the event thread, after show has been entered; it switches the
                    // title and the OK label between Add and Edit and puts focus on the field the
                    // user is expected to fill.
                    if (isEdit) {
                        setTitle("Edit");
                        okBtn.setText("OK");
                        communityField.grabFocus();
                    } else {
                        setTitle("Add");
                        okBtn.setText("Add");
                        nameField.grabFocus();
                    }
                }
            });
        
            // The default button is set each time the dialog is shown, so pressing Enter in a
            // field triggers OK.
            getRootPane().setDefaultButton(getOkBtn());
            super.show();
        }
    
        protected void initUI() {
            // Create form panel
            nameField = new JTextField(15);
            communityField = new JPasswordField(15);
            enabledBox = new JCheckBox("Device is Enabled");

            PropertiesPanel propsPanel = new PropertiesPanel(11, 11, true);

            propsPanel.addPair("Device Name or IP Address:", nameField);
            propsPanel.addPair("SNMP Community:", communityField);

            JPanel centerPanel = new JPanel(new BorderLayout(5, 5));
            centerPanel.add(propsPanel, BorderLayout.CENTER);
            centerPanel.add(enabledBox, BorderLayout.SOUTH);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));

            buttonPanel.add(getOkBtn());
            buttonPanel.add(getCancelBtn());

            JPanel mainPanel = new JPanel(new BorderLayout(11, 17));
            mainPanel.add(centerPanel, BorderLayout.CENTER);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            setContentPane(mainPanel);

            pack();
        }
    
        protected JButton getOkBtn() {
            if (okBtn == null) {
                // Created lazily so that initUI and show share one button; its label starts as Add
                // and show relabels it for each mode.
                okBtn = new JButton("Add");
                okBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okAction();
                    }
                });
            }

            return okBtn;
        }
    
        protected JButton getCancelBtn() {
            if (cancelBtn == null) {
                cancelBtn = new JButton("Cancel");
                cancelBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        escapeAction();
                    }
                });
            }
        
            return cancelBtn;
        }
    
        public boolean didUserCancel() {
            return userCanceled;
        }
    
        public void okAction() {
            char[] pwd = communityField.getPassword();
            String community = new String(pwd);
            String deviceName = nameField.getText();
            String errorMsg = null;
        
            // Checks run in order, first the name, then the community, then address resolution,
            // and only the first failure is shown while the dialog stays open for correction.
            if (deviceName == null || deviceName.length() == 0) {
                errorMsg = "Please enter a device name or IP address.";
            } else if (community == null || community.length() == 0) {
                errorMsg = "Please enter an SNMP community.";
            } else {
                try {
                    // The one entered value is used as both the read and the write community.
                    connectionSetting = new DeviceConnectData(deviceName, community, 
                        community);
                    connectionSetting.setEnabled(enabledBox.isSelected());
                    
                    // check for a valid address
                    connectionSetting.getDeviceAddress();
                } catch (UnknownHostException uhe) {
                    errorMsg = "Unknown device, please check the device name.";
                }
            }
        
            if (errorMsg != null) {
                Util.errorMessage(this, errorMsg);
            } else {
                // set return values before exiting
                userCanceled = false;
                dispose();
            }
        }
        
        public void escapeAction() {
            // Clearing the setting on cancel keeps a result from an earlier OK from being read by
            // mistake.
            connectionSetting = null;
            userCanceled = true;
            dispose();
        }
    }
}
