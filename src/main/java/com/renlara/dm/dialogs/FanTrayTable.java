package com.renlara.dm.dialogs;

import com.galtetix.dm.Discover;
import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpVarBind;

/**
 * The fans of one fan tray. Fans sit two to a tray in the order of their ids; a chassis with an
 * odd number of fans has the odd one in its last tray (so a chassis of three fans has one tray).
 */
public class FanTrayTable extends EditTable {

    public static final int FANS_PER_TRAY = 2;

    int _tray;

    public FanTrayTable(String[] vars, int tray) {
        super(vars);
        _tray = tray;
    }

    /** Skips the rows of the fans of other trays */
    protected boolean isSkip(SnmpPDU pdu) {
        int[] oid = ((SnmpVarBind) pdu.getVariables().elementAt(0)).getOid().getValue();
        // The fan id is the first sub-id after the column OID.
        int fan = oid[_firstVar.length];
        int fans = Discover.getRoot() == null ? 0 : Discover.getRoot().getMaxNumFans();
        // Without a root, fans is 0 and there is one tray; e.g. 5 fans make 2 trays.
        int trays = Math.max(1, fans / FANS_PER_TRAY);
        int first = (_tray - 1) * FANS_PER_TRAY + 1;
        // Every tray but the last takes 2 fans, and the last takes every fan from its first on;
        // e.g. with 5 fans tray 2 shows fans 3, 4 and 5.
        return fan < first || fan >= first + FANS_PER_TRAY && _tray < trays;
    }
}
