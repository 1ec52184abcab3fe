/*
 * Loads the serialized MIB once into MibNode's static tables and checks several things read from
 * it: lookups both ways between names and OIDs, type, access, enumeration labels, ranges, width
 * and textual-convention label. It also checks that names and OIDs the MIB lacks give null.
 */
package com.galtetix.lib.snmp;

import static org.junit.Assert.*;

import java.io.ObjectInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIB as the program loads it: the mib.dat the build writes from the MIB text.
 */
public class MibNodeTest {

	@BeforeClass
	public static void loadMib() throws Exception {
		// The leading slash makes the path absolute on the classpath, so mib.dat must be built
		// onto the test classpath first; without it the stream is null and the ObjectInputStream
		// constructor throws.
		ObjectInputStream in = new ObjectInputStream(MibNodeTest.class.getResourceAsStream("/com/renlara/dm/mib.dat"));
		MibNode.load(in);
		in.close();
	}

	@Test
	public void nameToOidAndBack() {
		assertTrue(MibNode.mibsLoaded());
		MibNode upTime = MibNode.get("sysUpTime");
		assertEquals("1.3.6.1.2.1.1.3", new SnmpOID(upTime.getOid()).toString());
		assertEquals(67, upTime.getType());
		assertEquals("sysUpTime", MibNode.oidToName(upTime.getOid()));
		// an instance OID names its object
		assertEquals("ifAdminStatus", MibNode.oidToName(new int[] { 1, 3, 6, 1, 2, 1, 2, 2, 1, 7, 65 }));
	}

	@Test
	public void parseNameAppendsTheInstance() {
		// Subidentifiers after the name are appended to the object's OID as its instance; with no
		// suffix the object OID alone comes back.
		assertEquals("1.3.6.1.2.1.2.2.1.7.1.65", new SnmpOID(MibNode.parseName("ifAdminStatus.1.65")).toString());
		assertEquals("1.3.6.1.2.1.2.2.1.7", new SnmpOID(MibNode.parseName("ifAdminStatus")).toString());
	}

	@Test
	public void enumerationsRangesAndFlags() {
		MibNode admin = MibNode.get("ifAdminStatus");
		assertEquals(2, admin.getType());
		assertEquals(MibNode.READ_WRITE, admin.getAccess());
		assertEquals("down", MibEnum.getLabel(admin.getEnums(), 2));
		// A value with no label in the enumeration comes back as its decimal text, here 7.
		assertEquals("7", MibEnum.getLabel(admin.getEnums(), 7));

		MibNode index = MibNode.get("ifIndex");
		assertTrue(index.isIndex());
		assertEquals("InterfaceIndex", index.getTCLabel());
		assertEquals(1, index.getLo());
		assertEquals(2147483647, index.getHi());

		MibNode key = MibNode.get("rip2IfConfAuthKey");
		assertEquals("Password", key.getTCLabel());
		assertEquals(16, key.getMaxWidth());
		assertEquals(0, key.getHi());
		assertNull(key.getEnums());
	}

	@Test
	public void unknownNames() {
		assertNull(MibNode.get("noSuchObjectName"));
		assertNull(MibNode.parseName("noSuchObjectName.0"));
		assertNull(MibNode.oidToName(new int[] { 1, 2, 3 }));
	}
}
