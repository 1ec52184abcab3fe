package com.renlara.dm.dialogs;

import com.galtetix.dm.DMPortChooser;
import com.galtetix.dm.Discover;
import com.galtetix.dm.EditTable;
import com.galtetix.dm.InsertForm;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;

/**
 * The form of a new IP address of a card's port. In a card's dialog the port is one of the
 * card's: its name starts with the card's slot, and a port of another card is refused.
 */
public class InsertCardAddr extends InsertForm {

    public static final String IF_INDEX = "tsIpAddrIfIndex";

    public InsertCardAddr(EditTable table) {
        super(table);
    }

    int getSlot() {
        // 0 outside a card's dialog, which turns off both the prefill and the check.
        return _table instanceof CardGwPortTable ? ((CardGwPortTable) _table)._slot : 0;
    }

    protected void build() {
        super.build();
        // The port field starts with the slot and a dot, e.g. "3." on card 3.
        for (int i = 0; i < _vars.length && getSlot() != 0; i++)
            if (_vars[i].equals(IF_INDEX))
                ((DMPortChooser) _values[i]).setText(getSlot() + ".");
    }

    protected int[] getInsertIndex() throws SnmpException {
        // Only a value already read as an integer is checked; anything else is left to
        // super.getInsertIndex.
        for (int i = 0; i < _vars.length && getSlot() != 0; i++)
            if (_vars[i].equals(IF_INDEX) && getComponentValue(i) instanceof SnmpInt
                    && Discover._IfIndexIf.ifIndex2Card(((SnmpInt) getComponentValue(i)).getValue()) != getSlot())
                throw new SnmpException(trim(_vars[i]) + ": not a port of card " + getSlot());
        return super.getInsertIndex();
    }
}
