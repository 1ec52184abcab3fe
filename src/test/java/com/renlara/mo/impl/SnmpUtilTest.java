/*
 * Tests SnmpUtil's conversions between SNMP values and model identifiers: port bit sets to port
 * ids, LUN ids to table indexes, and flat variable bindings to a map of scalars and tables. Every
 * test parses MIB names, so the MIB tree is loaded once from a serialized resource before any test
 * runs.
 */
package com.renlara.mo.impl;

import static org.junit.Assert.*;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.LogicalLunId;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpVar;
import com.galtetix.lib.snmp.SnmpVarBind;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpUtilTest {

	/**
	 * Runs once per class, before any test, because MibNode.parseName and MibNode.get depend on
	 * the loaded tree.
	 */
	@BeforeClass
	public static void loadMib() throws Exception {
		ObjectInputStream in = new ObjectInputStream(SnmpUtilTest.class.getResourceAsStream("/com/renlara/dm/mib.dat"));
		MibNode.load(in);
		in.close();
	}

	@Test
	public void portSetBitsAreIfIndexes() {
		// bits 65 and 66 (card 1, ports 1 and 2) and 130 (card 2, port 2)
		byte[] set = new byte[17];
		// Bits are counted from 1, most significant first: byte 8 covers bits 65 to 72, so 0xc0
		// sets 65 and 66. The expected ports fit ifIndex = card * 64 + port, so 65 is card 1, port
		// 1.
		set[8] = (byte) 0xc0;
		// 0x40 is the second bit of byte 16: 16 * 8 + 2 = 130, which is card 2, port 2 (2 * 64 +
		// 2).
		set[16] = 0x40;
		assertArrayEquals(new InterfacePortId[] { new InterfacePortId(1, 1), new InterfacePortId(1, 2),
			new InterfacePortId(2, 2) }, SnmpUtil.toPortIds(set));
		// An all-clear set and a null set both give an empty array, not null.
		assertEquals(0, SnmpUtil.toPortIds(new byte[4]).length);
		assertEquals(0, SnmpUtil.toPortIds(null).length);
	}

	@Test
	public void lunIndexIsItsBytes() {
		// Each byte becomes one index sub-identifier read as unsigned, so -1 becomes 255.
		assertArrayEquals(new int[] { 1, 255, 0 }, SnmpUtil.createSnmpIndex(new LogicalLunId(new byte[] { 1, -1, 0 })));
	}

	@Test
	public void mapVarsGroupsScalarsAndTables() {
		// Three column indexes appear across the columns (1, 2 and 3), so the expected table has
		// three rows.
		List vars = new ArrayList();
		vars.add(vb("tsSrpGlobalEnable.0", new SnmpInt(1)));
		vars.add(vb("tsDevCardSlotId.1", new SnmpInt(1)));
		vars.add(vb("tsDevCardSlotId.3", new SnmpInt(3)));
		vars.add(vb("tsDevCardOperType.2", new SnmpInt(7))); // a row the first column lacks
		vars.add(vb("tsDevCardOperType.3", new SnmpInt(8)));
		vars.add(vb("tsDevCardFruNum.1", new SnmpString("fru1")));
		// Scalars (instance .0) are keyed by their bare name. All columns of one table go into a
		// single SnmpTable, keyed by the name of the first column seen.
		HashMap map = SnmpUtil.mapVars(vars);

		assertEquals(new SnmpInt(1), map.get("tsSrpGlobalEnable"));
		SnmpTable cards = (SnmpTable) map.get("tsDevCardSlotId");
		// The table's other columns get no keys of their own, so there are only two entries.
		assertEquals(2, map.size());
		assertEquals(3, cards.getNumRows());
		assertEquals(new SnmpInt(1), cards.get("tsDevCardSlotId", 0));
		assertEquals(new SnmpString("fru1"), cards.get("tsDevCardFruNum", 0));
		// Row 1 holds index 2, which tsDevCardSlotId lacks, so that cell is null while
		// tsDevCardOperType has a value there.
		assertNull(cards.get("tsDevCardSlotId", 1));
		assertEquals(new SnmpInt(7), cards.get("tsDevCardOperType", 1));
		assertEquals(new SnmpInt(3), cards.get("tsDevCardSlotId", 2));
		assertEquals(new SnmpInt(8), cards.get("tsDevCardOperType", 2));
		assertNull(cards.get("tsDevCardFruNum", 2));

		// An empty list yields null rather than an empty map.
		assertNull(SnmpUtil.mapVars(new ArrayList()));
	}

	/**
	 * Builds a binding from a name with its instance suffix, for example "tsDevCardSlotId.3",
	 * using the loaded MIB.
	 */
	static SnmpVarBind vb(String name, SnmpVar value) {
		return new SnmpVarBind(new SnmpOID(MibNode.parseName(name)), value);
	}
}
