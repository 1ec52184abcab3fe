package com.renlara.mo;

import com.renlara.subnet.FabricManager;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * A chassis managed over its XML interface: its system properties (by MIB name: sysName,
 * tsDevBackplaneProductSerialNum, ...), slots, cards and ports, and the managers of what it carries.
 * The values are cached; refresh reads them again.
 */
public interface TsChassisManager {

	Object getLockObj();

	/**
	 * These getters declare no MoException and return cached values, unlike the slot and card
	 * getters below.
	 */
	String getSystemName();

	String getSystemDescription();

	String getSysObjectId();

	String getSystemLocation();

	/** When the chassis last booted (now less sysUpTime) */
	Date getLastBoot();

	/** sysUpTime of the last configuration change and save */
	long getLastChange();

	/**
	 * A sysUpTime value like getLastChange; such values restart at each boot, so compare the two
	 * only within one boot.
	 */
	long getLastConfigSave();

	String getSupportContact();

	/** true for a chassis with I/O (gateway) modules, which has an SRP and a bridging manager */
	boolean supportsIoModules();

	boolean isChassisAlive();

	/**
	 * The setters write to the chassis and can fail with MoException.
	 */
	void setSystemName(String name) throws MoException;

	void setSystemLocation(String loc) throws MoException;

	void setSupportContact(String contact) throws MoException;

	String getSerialNumber();

	String getPcaSerialNumber();

	String getPcaAssemblyNumber();

	String getFruNumber();

	AddressId getBaseMacAddress();

	String getChassisId();

	String getChassisGuid();

	/** null where the manager does not read them */
	Collection getPowerSupplies();

	Collection getFans();

	Collection getSensors();

	Collection getManagementPorts();

	/** TsChasSlot of the chassis's layout */
	Collection getSlots() throws MoException;

	/** null for an unknown slot */
	TsChasSlot getSlot(int slotId) throws MoException;

	/** TsChasCard of every slot that holds a card, in slot order */
	Collection getCards() throws MoException;

	/** null when the slot is empty */
	TsChasCard getCard(int slotId) throws MoException;

	/** TsInterfacePort of every port, in ifIndex order */
	Collection getInterfacePorts() throws MoException;

	/** The port of an ifIndex, null if none */
	TsInterfacePort getInterfacePorts(int ifIndex) throws MoException;

	SrpManager getSrpManager() throws MoException;

	/**
	 * Only a chassis for which supportsIoModules is true has this manager and the SRP manager.
	 */
	TsBridgingManager getBridgingManager() throws MoException;

	FabricManager getFabricManager() throws MoException;

	Object getProperty(String propName) throws MoException;

	/**
	 * One name and value; setProperties states which keys are written.
	 */
	void setProperty(String propName, Object value) throws MoException;

	/** Writes sysContact, sysName and sysLocation (other keys are left out) and reads the chassis again. */
	void setProperties(Map props) throws MoException;

	void refresh() throws MoException;

	void refreshAll() throws MoException;
}
