/*
 * Counts how many rows of each of three chassis columns are in each enumerated state, and fills
 * one label per column with those counts. get resets the counts and starts a walk of the first
 * column. Each reply in processCallback does one of three things: it counts a value and asks for
 * the next OID, it moves _line to the next column, or, after the last column, it writes every line
 * through show. _line and _counts are shared across these asynchronous replies. build must run
 * before get, since both use _mibNodes.
 */
package com.renlara.dm.dialogs;

import com.galtetix.dm.DMPanel;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.DialogUtil;
import com.galtetix.lib.util.Array;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The health of the chassis at a glance: how many power supplies, fans and temperature sensors
 * are in each state, e.g. "3 up, 1 failure"; red when any is not up (or not normal).
 */
public class HealthSummaryPanel extends DMPanel {

    /** The column read for each line, its label and the state that is well */
    static final String[] VARS = { "tsDevPowerSupplyOperStatus", "tsDevFanOperStatus", "tsDevSensorOperCode" };
    /**
     * VARS, LABELS and GOOD are parallel arrays: entry i of each belongs to line i, so they must
     * keep the same length and order.
     */
    static final String[] LABELS = { "Power Supplies", "Fans", "Temperature" };
    static final String[] GOOD = { "up", "up", "normal" };

    JLabel[] _lines;
    /** Rows counted for each line, by enumeration index */
    int[][] _counts;
    /** The line being read */
    int _line;

    public HealthSummaryPanel() {
        super(VARS);
        _container = new JPanel(new GridBagLayout());
    }

    protected boolean isBuilt() {
        // _mibNodes is set only by build, so its presence marks the panel as built.
        return _mibNodes != null;
    }

    protected void build() {
        _mibNodes = new MibNode[VARS.length];
        _lines = new JLabel[VARS.length];
        JLabel[] labels = new JLabel[VARS.length];
        for (int i = 0; i < VARS.length; i++) {
            _mibNodes[i] = MibNode.get(VARS[i]);
            labels[i] = new JLabel(LABELS[i] + ":", JLabel.RIGHT);
            _lines[i] = new JLabel(" ");
        }
        DialogUtil.buildPanel(_container, labels, _lines);
        buildButtons();
    }

    /** Walks the columns one after the other */
    protected void get() {
        // Each line gets a fresh count array with one slot per enumeration value, so a refresh
        // never adds to the counts of the previous walk.
        _counts = new int[VARS.length][];
        for (int i = 0; i < VARS.length; i++)
            _counts[i] = new int[_mibNodes[i].getEnums().length];
        _line = 0;
        getNext(new SnmpOID(_mibNodes[0].getOid()));
        _needsRefresh = false;
        _timeStamp = System.currentTimeMillis();
    }

    void getNext(SnmpOID oid) {
        SnmpPDU pdu = new SnmpPDU((byte) -95, new Array(1)); // get next
        pdu.addNull(oid);
        try {
            getSession().send(pdu, this);
            // Busy is set only once the request is sent; if the send fails, the status shows the
            // error and the walk stops.
            _parent.setBusy(true);
        } catch (SnmpException ex) {
            setErrorStatus(ex.getMessage());
        }
    }

    protected void processCallback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
        // Without a parent the panel has gone, so a late reply is dropped.
        if (_parent == null)
            return;
        // A timeout or error stops the walk where it is: the lines keep their old text and only
        // the status shows the error.
        if (timedOut || pdu.getError() != 0) {
            setErrorStatus(timedOut ? "timeout" : SnmpException.toError(pdu.getError()));
            _parent.setBusy(false);
            return;
        }
        SnmpVarBind vb = (SnmpVarBind) pdu.getVariables().elementAt(0);
        int[] column = _mibNodes[_line].getOid();
        // A column ends when the agent reports end of view or returns an OID outside it. Values
        // that are not integers, or that match no enumeration, are passed over, but the walk goes
        // on.
        if (!vb.isEndOfMibView() && vb.getOid().startsWith(column)) {
            MibEnum[] enums = _mibNodes[_line].getEnums();
            for (int i = 0; vb.getVar() instanceof SnmpInt && i < enums.length; i++)
                if (enums[i].getValue() == ((SnmpInt) vb.getVar()).getValue())
                    _counts[_line][i]++;
            getNext(vb.getOid());
        } else if (++_line < VARS.length)
            getNext(new SnmpOID(_mibNodes[_line].getOid()));
        else {
            for (int i = 0; i < VARS.length; i++)
                show(i);
            setStatus(" ");
            _parent.setBusy(false);
            _parent.repack(this);
        }
    }

    /** Line i from its counts: "none" without rows */
    void show(int i) {
        MibEnum[] enums = _mibNodes[i].getEnums();
        StringBuffer sb = new StringBuffer();
        boolean well = true;
        for (int j = 0; j < enums.length; j++)
            if (_counts[i][j] > 0) {
                sb.append(sb.length() > 0 ? ", " : "").append(_counts[i][j]).append(' ').append(enums[j].getLabel());
                // Any counted state other than GOOD turns the line red: 3 up and 1 failure give "3
                // up, 1 failure" in red. With no rows, well stays true, so the line reads "none"
                // in black.
                well &= enums[j].getLabel().equals(GOOD[i]);
            }
        _lines[i].setText(sb.length() == 0 ? "none" : sb.toString());
        _lines[i].setForeground(well ? Color.black : Color.red);
    }
}
