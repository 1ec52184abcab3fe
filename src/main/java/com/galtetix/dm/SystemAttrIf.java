package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;

import java.util.Map;

/**
 * What the device manager asks of a device as a whole: its dialogs, menus, limits, traps and
 * the hooks of discovery.
 */
public interface SystemAttrIf {

	boolean isVersion2c();

	/** The class whose static factories build the device's dialogs */
	Class getDialogClass();

	Class getMibVariableFormatClass();

	/**
	 * The most variable bindings one request may carry for this device.
	 */
	int getMaxVarBindInPDU();

	/** The ui properties file (menu bar and tool bar), beside the device's class */
	String getUiPropertiesFile();

	int getMaxNumFans();

	void trapRegister(SnmpSession session) throws SnmpException;

	/**
	 * PhysicalView calls this on the Swing thread, after showing the trap on the status line.
	 */
	void trapListener(SnmpSession session, SnmpPDU pdu);

	/** Polls for inserted and removed modules. */
	void hotSwap(SnmpSession session) throws SnmpException;

	/** Menu items by their code */
	Map getCodeToMenuMap();

	/**
	 * Gets a copy of the selection; changing the array doesn't change it.
	 */
	void elementSelectionChanged(PhysicalElement[] curSelection);

	void closeDevice();

	void endDiscovery() throws SnmpException;
}
