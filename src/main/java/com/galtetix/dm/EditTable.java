/*
 * Shows an SNMP table as an editable Swing grid and keeps it in step with the agent. get walks the
 * table with repeated requests whose replies come back through processCallback, one row per reply,
 * until isEnd matches or the user stops the walk. Each row is an Object array of cell values with
 * the row's index OID suffix stored in its last slot. Apply sends only the changed cells, Delete
 * sends the delete value for the selected rows, and insert or update sends its PDUs and then reads
 * the row back; processCallback then appends it or replaces the row with the same index. The
 * _state field tells processCallback whether a reply belongs to the walk or to that read-back, and
 * buttons are enabled and dispatched by one-letter action commands.
 */
package com.galtetix.dm;

import com.renlara.lib.ui.TextFileFilter;
import com.galtetix.lib.jnm.PortSet;
import com.galtetix.lib.jnm.SnmpUtil;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.ChangedCellRenderer;
import com.galtetix.lib.ui.DialogUtil;
import com.galtetix.lib.ui.HeaderListener;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EditTable extends DMPanel implements ActionListener, TableModelListener, ListSelectionListener {
    /**
     * Row count used as a layout threshold: the walk repacks the window when it reaches this many
     * rows, and updateTable repacks only while the table has fewer rows than this.
     */
    public static final int SCREENFULL = 35;
    public static final int COPY = 0, PASTE = 1, UNDO = 2, SAVE = 3, PRINT = 4;
    /**
     * Each entry holds an icon, a label and a one-letter command; that letter is the same one
     * passed to enableButton and switched on in actionPerformed, so changing it here means
     * changing it in both places.
     */
    public static final Object[][] _ButtonAttr = {{Util.loadIcon("bitmaps/Copy.gif"), "Copy  Ctrl+C", "c"},
       {Util.loadIcon("bitmaps/Paste.gif"), "Paste  Ctrl+V", "P"}, {Util.loadIcon("bitmaps/Undo.gif"), "Reset changes  Ctrl+Z", "u"},
       {Util.loadIcon("bitmaps/Save.gif"), "Export Data...", "X"}, {Util.loadIcon("bitmaps/Print.gif"), "Print table...", "p"}};
    /**
     * Static, so one editor instance is shared by the PortSet columns of every EditTable.
     */
    public static DMPortSetCellEditor _PortSetCellEditor = new DMPortSetCellEditor();
    public static boolean _ConfirmRowDeletion;

    /**
     * When true, checkInsertVars leaves out columns that match the row-status OID when it builds
     * the default insert list.
     */
    static boolean _IgnoreInsertVariable = true;

    protected KTable _table;

    protected KTableModel _tableModel;
    /**
     * OID prefix that ends the walk; isEnd stops once a response OID no longer starts with it.
     */
    protected int[] _firstOid;
    /**
     * Column OID of the first variable; createTableRow strips this many leading numbers from a
     * response OID to get the row index.
     */
    protected int[] _firstVar;
    /**
     * Rows of the table, each an Object array of length _vars.length + 2 whose last slot holds the
     * int[] index.
     */
    protected Array _data;

    Class _insertFormClass = InsertForm.class;
    protected String[] _insertVars;
    HeaderListener _headerListener;
    InsertDialog _insertDialog;
    public int[] _insertOid;
    public int[] _deleteOid;
    public int _insertValue, _deleteValue;

    /**
     * Row-status value sent in a second set after the insert; -1 means no such set is sent.
     */
    int _insertValidate = -1;
    int _insertRefreshDelay = 0;
    String _rowStatusVar;

    int _maxRept;
    SnmpOID _bulkOid;
    /**
     * Command of the request in flight, either -95 for the walk or -96 for reading back an
     * inserted row; processCallback branches on it.
     */
    byte _state;
    protected boolean _isEditable;
    boolean _isStopped;
    boolean _skipZero;
    public boolean _showIndex;
    boolean _preValidate;
    /**
     * Set by update so the next read-back replaces the row with the same index instead of
     * appending.
     */
    protected boolean _isUpdate = false;

    public EditTable(String[] vars) {
        super(vars);
        // The panel holds the grid inside a scroll pane, which buildTable fills later.
        _noMultiple = true;
        _container = new JScrollPane();
    }

    /**
     * Only closes an insert dialog that is still showing; nothing else is released here.
     */
    public void dispose() {
        if(_insertDialog != null && _insertDialog.isVisible()) {
            _insertDialog.dispose();
        }
    }

    protected boolean isBuilt() {
        return _table != null;
    }

    public final Object getValueAt(int row, int col) {
        return _tableModel.getValueAt(row, col);
    }

    public final int[] getSelectedRows() {
        return _table.getSelectedRows();
    }

    public void setInsertFormClass(Class insertFormClass) {
        _insertFormClass = insertFormClass;
    }

    /**
     * When on, insert sends the first variable (the row status) in its own set PDU before the rest.
     */
    public void setInsertPreValidate(boolean on) {
        _preValidate = on;
    }

    /**
     * Resolves the row-status variable to its OID at once, so the variable must be known to
     * MibNode when this is called. A null insertVars list is filled in later by checkInsertVars
     * from the writable columns.
     */
    public void setInsert(int insertValue, String rowStatusVar, String[] insertVars) {
        _insertValue = insertValue;
        _insertOid = MibNode.get(rowStatusVar).getOid();
        _rowStatusVar = rowStatusVar;
        _insertVars = insertVars;
    }

    public void setInsert(int insertValue, String rowStatusVar) {
        setInsert(insertValue, rowStatusVar, null);
    }

    /**
     * In milliseconds; waited after sending the insert PDU.
     */
    public void setInsertRefreshDelay(int delayMillis) {
        _insertRefreshDelay = delayMillis;
    }

    public void setInsertValidate(int insertValidate) {
        _insertValidate = insertValidate;
    }

    /**
     * Builds the default insert list only when none was given, so calling it again leaves the
     * first result in place. For example, with columns index, name (read-only), admin (read-write)
     * and status (the row-status column), the list becomes index and admin.
     */
    protected void checkInsertVars() {
        if(_insertVars == null) {
            //take all writeable, create if no insertVars specified
            Array insertVars = new Array();

            for(int i = 0; i < _mibNodes.length; i++) {
                MibNode m = _mibNodes[i];

                // SnmpOID.startsWith matches the column OID against the row-status OID, which
                // drops the row-status column itself from the list.
                if(_IgnoreInsertVariable && SnmpOID.startsWith(_insertOid, m.getOid())) {
                    continue;
                }

                // Index columns are always included; read-write and read-create columns are treated
                // as writable for insert.
                if(m.isIndex() || m.getAccess() == MibNode.READ_WRITE || m.getAccess() == MibNode.READ_CREATE) {
                    insertVars.addElement(_vars[i]);
                }
            }

            // Copies the list into a String array, keeping the column order of _vars.
            _insertVars = new String[insertVars.size()];

            for(int i = 0; i < _insertVars.length; i++) {
                _insertVars[i] = (String) insertVars.elementAt(i);
            }
        }
    }

    public void setDelete(int deleteValue, String deleteVar) {
        _deleteValue = deleteValue;
        _deleteOid = MibNode.get(deleteVar).getOid();
    }

    public void setSkipZero(boolean skipZero) {
        _skipZero = skipZero;
    }

    /**
     * The bulk OID is the variable's OID with bulkIndex appended, as built by SnmpUtil.getSnmpOID.
     */
    public void setBulk(String bulkVar, int bulkIndex) {
        _bulkOid = SnmpUtil.getSnmpOID(bulkVar, bulkIndex);
    }

    /**
     * Decides the button set from the columns: Apply, Paste and Reset appear only if at least one
     * column is editable, Insert only after setInsert and Delete only after setDelete. _isEditable
     * is only ever set to true here, and tableChanged and updateTable rely on it later.
     */
    protected Array getButtons() {
        Array buttons = new Array();
        boolean[] editable = _tableModel.getEditable();

        for(int i = 0; i < editable.length; i++) {
            if(editable[i]) {
                _isEditable = true;
            }
        }

        if(_isEditable) {
            buttons.addElement("Apply");
        }

        buttons.addElement("Refresh");

        if(_insertOid != null) {
            buttons.addElement("Insert...");
        }

        if(_deleteOid != null) {
            buttons.addElement("Delete");
        }

        buttons.addElement(_ButtonAttr[COPY]);

        if(_isEditable) {
            buttons.addElement(_ButtonAttr[PASTE]);
            buttons.addElement(_ButtonAttr[UNDO]);
        }

        buttons.addElement(_ButtonAttr[SAVE]);
        buttons.addElement(_ButtonAttr[PRINT]);
        buttons.addElement("Close");
        buttons.addElement("Help");
        return buttons;
    }

    protected void build() {
        buildTable();
        buildButtons();
    }

    /**
     * Creates the model, headers and per-column editability from _vars, then the table. With
     * _showIndex an extra last column headed Index is added, and its editable flag stays false.
     */
    protected void buildTable() {
        _tableModel = new EditTableModel(this);
        _tableModel.setErrorComponent(_parent);

        // Each column has one MibNode; _mibNodes is sized to _vars.length, not to the column
        // count, so the Index column has no node.
        int nCol = _vars.length;

        if(_showIndex) {
            nCol++;
        }

        String[] headers = new String[nCol];
        boolean[] editable = new boolean[nCol];
        _mibNodes = new MibNode[_vars.length];

        for(int i = 0; i < _vars.length; i++) {
            _mibNodes[i] = MibNode.get(_vars[i]);
            editable[i] = isEditable(_mibNodes[i]);
            headers[i] = trim(_vars[i]);
        }

        if(_showIndex) {
            headers[nCol - 1] = "Index";
        }

        _tableModel.setHeaders(headers);
        _tableModel.setEditable(editable);
        _data = new Array();
        _tableModel.setData(_data);
        // Listening to the model lets tableChanged turn Apply and Reset on once cells change.
        _tableModel.addTableModelListener(this);
        _table = createTable(_tableModel);
        _headerListener = new HeaderListener();
        _table.getTableHeader().addMouseListener(_headerListener);
        // enum cell editors are chosen by MIB type, not by the value in the cell
        addEnumCellEditor(_table, _mibNodes, editable, headers, 0);

        JScrollPane sp = (JScrollPane) _container;
        sp.setViewportView(_table);

        packTable(_table);
    }

    /**
     * Sets up the grid for cell-level selection, with fixed column order and horizontal scrolling.
     */
    protected KTable createTable(KTableModel model) {
        KTable t = new KTable(model);

        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        t.setCellSelectionEnabled(true);
        t.getTableHeader().setReorderingAllowed(false);
        t.setDefaultRenderer(Object.class, new ChangedCellRenderer());
        // Removing the Number renderer makes Swing look up the superclass Object instead, so
        // numeric cells also use ChangedCellRenderer.
        t.setDefaultRenderer(Number.class, null);
        t.setDefaultEditor(Object.class, new BoldEditor(this, new JTextField()));
        t.setDefaultEditor(PortSet.class, _PortSetCellEditor);

        ListSelectionModel selectionModel = t.getSelectionModel();

        selectionModel.addListSelectionListener(this);
        // delete removes the selected rows as one contiguous block starting at the first selected
        // row, which works only because selection is limited to one interval.
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        return t;
    }

    /**
     * Copy, and Delete if it exists, are enabled only while at least one row is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        if(_deleteOid != null) {
            enableButton('D', _table.getSelectedRowCount() > 0);
        }

        enableButton('c', _table.getSelectedRowCount() > 0);
    }

    /**
     * Apply and Reset are enabled only for update events, on editable tables, while the model
     * still holds changes; any other event, or a null one, disables both.
     */
    public void tableChanged(TableModelEvent e) {
        boolean enable = (e != null && e.getType() == TableModelEvent.UPDATE && _isEditable && _tableModel.isChanged());
        enableButton('A', enable);
        enableButton('u', enable);
    }

    /**
     * The column argument is not used; the index is read from the last slot of the row.
     */
    protected int[] getIndex(int row, int col) {
        return (int[]) ((Object[]) _data.elementAt(row))[_mibNodes.length + 1];
    }

    /**
     * Sends one set PDU that puts the delete value on the delete column of every selected row,
     * then removes those rows locally. If sendDeletePdu throws, no rows are removed.
     */
    protected void delete() throws SnmpException {
        int[] selected = _table.getSelectedRows();
        SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(selected.length));

        for(int i = 0; i < selected.length; i++) {
            pdu.addVar(new SnmpOID(_deleteOid, getIndex(selected[i], 0)), new SnmpInt(_deleteValue));
        }

        sendDeletePdu(pdu);

        // Every pass removes the element at the first selected position; the selection is one
        // contiguous interval, so rows 4 to 6 are removed by three removals at 4.
        for(int i = 0; i < selected.length; i++) {
            _data.removeElementAt(selected[0]);
        }

        _tableModel.fireTableRowsDeleted(selected[0], selected[selected.length - 1]);
        enableButton('D', false);
        setStatus("deleted.");
    }

    /**
     * do the two index arrays contain the same values?
     */
    private boolean indexEqual(int[] firstIndex, int[] secondIndex) {
        // Same reference, including both null, counts as equal; otherwise both must be non-null
        // with the same length and elements.
        if(firstIndex == secondIndex) {
            return true;
        } else if((firstIndex == null) || (secondIndex == null)) {
            return false;
        } else if(firstIndex.length != secondIndex.length) {
            return false;
        } else {
            for(int i = 0; i < firstIndex.length; i++) {
                if(firstIndex[i] != secondIndex[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    protected void sendDeletePdu(SnmpPDU pdu) throws SnmpException {
        getSession().send(pdu);
    }

    /**
     * Replaces a row by deleting it at the given index and then inserting it again at that index.
     * The read-back that insert starts is matched to the existing row by index in processCallback.
     */
    protected void update(SnmpPDU pdu, int[] index) throws SnmpException {
        //Create delete pdu
        SnmpPDU delPdu = new SnmpPDU((byte) -93, new Array(1));

        delPdu.addVar(new SnmpOID(_deleteOid, index), new SnmpInt(_deleteValue));
        sendDeletePdu(delPdu);
        insert(pdu, index);
        _isUpdate = true;
    }

    /**
     * The PDU must hold the row-status varbind first. Sends the create PDU, optionally waits,
     * optionally sends a second row-status value, and then asks for every column at the new index;
     * the reply is handled asynchronously in the -96 branch of processCallback.
     */
    public void insert(SnmpPDU pdu, int[] index) throws SnmpException {
        // The row status is the first variable.
        SnmpVarBind rowStatus = (SnmpVarBind) pdu.getVariables().elementAt(0);

        // Send the row status alone first if pre-validate is on.
        if(_preValidate) {
            SnmpPDU p = new SnmpPDU((byte) -93, new Array());
            // The row-status varbind is taken out of the main PDU so it is sent once, in its own
            // PDU.
            pdu.getVariables().removeElementAt(0);
            p.getVariables().addElement(rowStatus);
            getSession().send(p);
        }

        getSession().send(pdu);

        if(_insertRefreshDelay > 0) {
            try {
                Thread.sleep(_insertRefreshDelay);
            } catch(InterruptedException ie) {
                //no action
            }
        }

        if(_insertValidate != -1) {
            // The same PDU object is reused, emptied and holding only the row-status varbind,
            // which now carries _insertValidate.
            pdu.reset();
            rowStatus.setVar(new SnmpInt(_insertValidate));
            pdu.getVariables().addElement(rowStatus);
            getSession().send(pdu);
        }

        //Create get pdu to update new row
        _state = -96;
        pdu = new SnmpPDU((byte) -96, new Array(_mibNodes.length));

        for(int i = 0; i < _mibNodes.length; i++) {
            pdu.addNull(new SnmpOID(_mibNodes[i].getOid(), index));
        }

        getSession().send(pdu, this);
    }

    /**
     * Stopping the editor first puts a value that is still being typed into the model, so it is
     * included in the changed cells.
     */
    protected void set() throws SnmpException {
        if(_table.isEditing()) {
            _table.getCellEditor().stopCellEditing();
        }

        // A null PDU means no cells have changed, and nothing is sent.
        SnmpPDU pdu = setChangedCells(_tableModel, 0);

        if(pdu != null) {
            getSession().send(pdu);
        }

        _tableModel.resetChanges(false);
        enableButton('A', false);
        enableButton('u', false);
        _parent.evaluateUse();
    }

    /**
     * Starts the table walk: clears the rows, sends the first request and returns at once, leaving
     * the rest to processCallback. The Refresh button reads Stop until the walk ends.
     */
    protected void get() {
        AbstractButton b = getButton('R');

        b.setText("Stop");
        _isStopped = false;
        _data.clear();
        _headerListener.reset(_table);

        //create pdu to get row
        SnmpPDU pdu = new SnmpPDU((byte) -95, new Array(_mibNodes.length));
        _state = -95;

        for(int i = 0; i < _mibNodes.length; i++) {
            // When _index[0] is not zero or _skipZero is set, every column OID gets getIndex()
            // appended, so the walk starts after that index; otherwise it starts at the bare
            // column OIDs.
            if((_index[0] != 0) || _skipZero) {
                pdu.addNull(new SnmpOID(_mibNodes[i].getOid(), getIndex()));
            } else {
                pdu.addNull(new SnmpOID(_mibNodes[i].getOid()));
            }
        }

        if(_skipZero) {
            // The requested index may not belong to the rows, so match against the column oid.
            _firstOid = _mibNodes[0].getOid();
            _firstVar = _firstOid;
        } else {
            // The walk ends when responses leave the first requested oid.
            _firstOid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();
            // Row indexes are taken relative to the column oid.
            _firstVar = _mibNodes[0].getOid();
        }

        try {
            getSession().send(pdu, this);
            _parent.setBusy(true);
            _parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } catch(SnmpException ex) {
            // A failed send ends the walk at once: the table is repainted, the button reverts and
            // the error is shown.
            SnmpLog.println(pdu.getHostAddress() + ": " + ex);
            // No callback comes to end the walk.
            updateTable();
            b.setText("Refresh");
            setErrorStatus(ex.getMessage());
        }

        // The refresh stamp is recorded even when the send failed.
        _needsRefresh = false;
        _timeStamp = System.currentTimeMillis();
    }

    /**
     * Override this if need to know number of rows
     */
    public int getTableSize() {
        return _data.size();
    }

    /**
     * Return true to stop getting index rows
     */
    protected boolean isEnd(int[] req, SnmpVarBind vb) {
        // A reply ends the walk at end of the MIB view or once its OID leaves the given prefix.
        if(vb.isEndOfMibView()) {
            return true;
        } else {
            return !SnmpOID.startsWith(req, vb.getOid().getValue());
        }
    }

    /**
     * Override this if a row should be skipped Called in processCallback
     */
    protected boolean isSkip(SnmpPDU pdu) {
        return false;
    }

    /**
     * Repaints the table after the data changed and resets the buttons: Apply and Reset go off,
     * Paste, Export and Print follow whether any rows exist, and Copy and Delete wait for a new
     * selection.
     */
    protected void updateTable() {
        packTable(_table);
        _table.getTableHeader().resizeAndRepaint();
        _tableModel.fireTableDataChanged();

        if(_isEditable) {
            enableButton('A', false);
            enableButton('u', false);
            enableButton('P', _data.size() > 0);
        }

        enableButton('c', false);
        enableButton('X', _data.size() > 0);
        enableButton('p', _data.size() > 0);

        if(_deleteOid != null) {
            enableButton('D', false);
        }

        if(_data.size() < SCREENFULL) {
            _parent.repack(this);
        }
    }

    protected void addRow(SnmpPDU pdu, int[] responseOid) {
        Object[] row = createTableRow(pdu, responseOid);
        _data.addElement(row);
    }

    /**
     * Turns one reply into a row: one cell per varbind in the order of _vars, with the row index
     * derived from the first varbind's OID stored in the last slot. The slot at _vars.length is
     * left null here.
     */
    private Object[] createTableRow(SnmpPDU pdu, int[] responseOid) {
        Object[] row = new Object[_vars.length + 2];

        for(int i = 0; i < pdu.getVariables().size(); i++) {
            SnmpVarBind vb = (SnmpVarBind) pdu.getVariables().elementAt(i);
            row[i] = toCell(_mibNodes[i], vb.getVar(), _vars[i]);
            // The values are cleared from the reply's varbinds because the walk sends the same PDU
            // again as its next request.
            vb.setVar(null);
        }

        // The index is what follows the column OID; for a column OID of 10 numbers and a response
        // OID of 12 numbers ending in 3.7, the index is {3, 7}.
        int[] index = new int[responseOid.length - _firstVar.length];

        int j = 0;

        for(int i = _firstVar.length; i < responseOid.length; i++) {
            index[j++] = responseOid[i];
        }

        // the row index from the response is kept at the end of the row
        row[_vars.length + 1] = index;
        return row;
    }

    /**
     * TableView ActionListener
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // Buttons are told apart by the first letter of their action command, which is why the
            // letters in _ButtonAttr and enableButton must match these cases.
            switch(((JButton) e.getSource()).getActionCommand().charAt(0)) {
                case 'A':
                    set();
                    break;

                case 'C':
                    closeAction();
                    break;

                case 'D':

                    // With confirmation on, anything but Yes, including closing the dialog,
                    // cancels the delete.
                    if(_ConfirmRowDeletion) {
                        if(JOptionPane.showConfirmDialog(
                           (JFrame) SwingUtilities.windowForComponent(_parent), "Really delete?", DeviceManager._AppName, JOptionPane.YES_NO_OPTION)
                           != JOptionPane.YES_OPTION) {
                            break;
                        }
                    }

                    if(_table != null && _table.isEditing()) {
                        _table.getCellEditor().stopCellEditing();
                    }

                    delete();
                    break;

                case 'H':
                    helpAction();
                    break;

                case 'I':

                    // Only one insert dialog is kept per table; a second click brings the open one
                    // to the front.
                    if(_insertDialog != null && _insertDialog.isVisible()) {
                        _insertDialog.toFront();
                    } else {
                        JFrame parent = (JFrame) _parent.getParent();
                        // Must run before the dialog is built so that _insertVars is never null
                        // there.
                        checkInsertVars();
                        _insertDialog = new InsertDialog(parent, this, _insertFormClass);
                        if (_title != null) {
                            _insertDialog.setTitle(_parent.getTitle() + ", Insert " + _title);
                        } else {
                            _insertDialog.setTitle(_parent.getTitle() + ", Insert");
                        }
                        _insertDialog.setLocation(DialogUtil.getPointOnScreen(new Point(0, 0), (JButton) e.getSource(),
                           _insertDialog.getSize()));
                        _insertDialog.setVisible(true);
                    }
                    break;

                case 'P':
                    _table.paste();
                    break;

                case 'R':

                    if(_table != null && _table.isEditing()) {
                        _table.getCellEditor().stopCellEditing();
                    }

                    _headerListener.reset(_table);
                    _table.getSelectionModel().clearSelection();
                    setStatus(" ");
                    get();
                    break;

                // Only sets the flag; the walk checks it when the next reply arrives, so one more
                // row may still be added.
                case 'S':
                    _isStopped = true;
                    break;

                case 'X':

                    File file = Discover._Dm.getSelectedFile(_container, 2, new File("Data.txt"), new TextFileFilter());

                    if(file != null) {
                        _table.export(file.getAbsolutePath());
                    }

                    break;

                case 'c':
                    _table.copy();
                    break;

                case 'p':

                    PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob((JFrame) _parent.getParent(), DeviceManager._AppName, null);

                    if(pjob != null) {
                        _table.print(pjob);
                        pjob.end();
                    }

                    break;

                case 'u':
                    _tableModel.undo();
                    enableButton('A', false);
                    enableButton('u', false);
                    break;
            }
        } catch(Exception ex) {
            // Every failure of a button action ends here; the stack trace is printed only when
            // SNMP tracing is on.
            if(SnmpSession.isTrace()) {
                ex.printStackTrace();
            }

            Util.errorMessage(DialogListener._Dm, ex);
        }
    }

    /**
     * Session callback
     */
    protected void processCallback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
        // Without a parent the reply is dropped, since there is nothing left to update.
        if(_parent == null) {
            return;
        }

        if(timedOut) {
            updateTable();
            _parent.setCursor(Cursor.getDefaultCursor());
            getButton('S').setText("Refresh");
            setErrorStatus("timeout at " + _data.size() + " rows");
            _parent.setBusy(false);
            return;
        }

        if(pdu.getError() != 0) {
            updateTable();
            _parent.setCursor(Cursor.getDefaultCursor());
            getButton('S').setText("Refresh");

            String msg = SnmpException.toError(pdu.getError());

            if(pdu.getErrorIndex() > 0) {
                // The error index counts varbinds from 1, so index 2 names the second varbind,
                // stored at position 1.
                msg += ": " + ((SnmpVarBind) pdu.getVariables().elementAt(pdu.getErrorIndex() - 1)).getOid();
            }

            Util.errorMessage(_parent, msg);
            _parent.setBusy(false);
            return;
        }

        if(_state == -95) {
            SnmpVarBind vb = (SnmpVarBind) pdu.getVariables().elementAt(0);

            // Only the first varbind decides the end of the walk; the other columns are taken as
            // they come.
            if(!isEnd(_firstOid, vb)) {
                if(!isSkip(pdu)) {
                    addRow(pdu, vb.getOid().getValue());

                    // The row count is shown every 50 rows; at exactly SCREENFULL rows the grid is
                    // filled in early and the window grows if it is still below its maximum
                    // height.
                    if((_data.size() % 50) == 0) {
                        setStatus(_data.size() + " rows...");
                    } else if(_data.size() == SCREENFULL) {
                        _tableModel.fireTableDataChanged();
                        packTable(_table);

                        Dimension d = _parent.getSize();

                        if(d.height < getMaxHeight()) {
                            _parent.repack(this);
                        }
                    }
                }

                if(!_isStopped) {
                    try {

                        InetAddress adr = getSession().getAddress();

                        if(adr != null) {
                            pdu.setAddress(adr);

                        } else {
                            SnmpLog.println("EditTable resend : failed to setaddress, session.getAddress() is NULL");
                        }

                        // The reply's varbinds now hold the OIDs of the row just read, so sending
                        // the PDU again with the walk command and request id 0 asks for the next
                        // row.
                        pdu.setCommand((byte) -95);
                        pdu.setReqid(0);
                        getSession().send(pdu, this);
                        return;
                    } catch(SnmpException ex) {
                        SnmpLog.println(pdu.getHostAddress() + ": " + ex);
                    }
                }
            }

            // Reached when the walk ends, is stopped or fails to resend; all three end the same
            // way.
            _parent.setCursor(Cursor.getDefaultCursor());

            if(_isStopped) {
                setStatus("stopped at " + _data.size() + " row(s)");
            } else {
                setStatus(_data.size() + " row(s)");
            }

            updateTable();
            _parent.setBusy(false);
            getButton('S').setText("Refresh");
        } else if(_state == -96) {

            // For the read-back, the first varbind's OID is the first column at the new row's
            // index, from which createTableRow derives the index.
            int[] responseOid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();

            boolean performedUpdate = false;

            // After update the row is matched by index; if no row has that index it is appended,
            // as for a plain insert.
            if(_isUpdate) {
                Object[] row = createTableRow(pdu, responseOid);

                int[] index = (int[]) row[_vars.length + 1];

                _isUpdate = false;

                int rowNum = findRow(index);

                if(rowNum != -1) {
                    _tableModel.getData().setElementAt(row, rowNum);
                    setStatus("updated.");
                }

                else {
                    _data.addElement(row);
                    setStatus("inserted.");
                }

            } else {
                addRow(pdu, responseOid);
                setStatus("inserted.");
            }

            updateTable();
            _parent.setBusy(false);

        }
    }

    /**
     * Scans the rows in order and returns the first whose index has the same values, or -1 when
     * none matches.
     */
    protected int findRow(int[] index) {
        int numRows = _tableModel.getRowCount();
        int rowNum = -1;

        for(int i = 0; i < numRows; i++) {
            int[] rowIndex = getIndex(i, 0);

            if(indexEqual(index, rowIndex)) {
                rowNum = i;
                break;
            }
        }

        return rowNum;
    }

    // sorts SnmpInt and SnmpUnsignedInt cells numerically
    static class EditTableModel extends KTableModel {
        private final EditTable editTable;

        EditTableModel(EditTable editTable) {
            this.editTable = editTable;
        }

        /**
         * Returns whether first sorts before second in the current direction. For SnmpInt and
         * SnmpUnsignedInt the values are compared as numbers, so 9 sorts before 10; every other
         * pair, or any pair with a non-SnmpVar, goes to KTableModel.compare.
         */
        public boolean compare(Object first, Object second) {

            if((first instanceof SnmpVar) && (second instanceof SnmpVar)) {
                if(first instanceof SnmpInt) {
                    if(isAscending()) {
                        return((SnmpInt) first).getValue() < ((SnmpInt) second).getValue();
                    } else {
                        return((SnmpInt) first).getValue() > ((SnmpInt) second).getValue();
                    }
                } else if(first instanceof SnmpUnsignedInt) {
                    if(isAscending()) {
                        return((SnmpUnsignedInt) first).getValue() < ((SnmpUnsignedInt) second).getValue();
                    } else {
                        return((SnmpUnsignedInt) first).getValue() > ((SnmpUnsignedInt) second).getValue();
                    }
                }
            }

            return super.compare(first, second);
        }
    }

    /**
     * Text editor with the changed-cell font; enables Apply when editing starts.
     */
    static class BoldEditor extends DefaultCellEditor {
        private final EditTable editTable;

        /**
         * The text field gets a black line border and the font ChangedCellRenderer uses for
         * changed cells.
         */
        public BoldEditor(EditTable editTable, JTextField f) {
            super(f);
            this.editTable = editTable;

            f.setBorder(BorderFactory.createLineBorder(Color.black));
            f.setFont(ChangedCellRenderer.getChangeFont());
        }

        /**
         * Apply is enabled as soon as any cell starts editing, before any value has changed.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editTable.enableButton('A', true);

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
}
