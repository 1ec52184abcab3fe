package com.renlara.mo.impl;

import com.renlara.mo.ConfigManager;
import com.renlara.mo.MoException;
import com.galtetix.lib.snmp.MibEnum;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpUnsignedInt;
import com.galtetix.lib.snmp.SnmpVar;

/**
 * The chassis configuration over SNMP. The chassis keeps, in sysUpTime ticks, when its
 * configuration last changed (tsSysGlobalLastChange) and was last saved
 * (tsSysGlobalLastConfigSave). A save is started by setting tsSysGlobalAction to saveConfig or
 * saveConfigAll; tsSysGlobalResult then reads inProgress until the chassis reports success or
 * failure.
 */
public class ConfigManagerImpl implements ConfigManager {

	/**
	 * Every object used here is a scalar read or set at instance .0.
	 */
	static final int[] SCALAR = { 0 };

	// tsSysGlobalResult
	static final int IN_PROGRESS = 2;
	static final int SUCCESS = 3;

	/** Time between two reads of tsSysGlobalResult, and how many are made at most */
	static final int POLL_MS = 1000;
	static final int MAX_POLLS = 120;

	private SnmpSession _session;

	public ConfigManagerImpl(SnmpSession session) {
		_session = session;
	}

	public boolean isConfigSaveNecessary() throws MoException {
		MibNode[] nodes = { MibNode.get("tsSysGlobalLastChange"), MibNode.get("tsSysGlobalLastConfigSave") };
		try {
			SnmpVar[] values = SnmpUtil.getValues(nodes, SCALAR, _session);
			// A missing value, such as an SnmpNull on v2c, is reported as MoException rather than
			// compared.
			if (!(values[0] instanceof SnmpUnsignedInt) || !(values[1] instanceof SnmpUnsignedInt))
				throw new MoException("The chassis does not report its configuration change and save times");
			// Equal tick counts mean the configuration was saved after its last change, so no save
			// is needed.
			return ((SnmpUnsignedInt) values[0]).getValue() > ((SnmpUnsignedInt) values[1]).getValue();
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
	}

	public void saveConfig(String name) throws MoException {
		save("saveConfig", name);
	}

	public void saveConfigAll(String name) throws MoException {
		save("saveConfigAll", name);
	}

	/** Sets tsSysGlobalAction to the code of action and waits for the chassis's result. */
	void save(String action, String name) throws MoException {
		// Only null is accepted; any name is refused before anything is sent.
		if (name != null)
			throw new MoException("A named configuration cannot be saved over SNMP: " + name);
		MibNode actionNode = MibNode.get("tsSysGlobalAction");
		int code = enumValue(actionNode, action);
		int result;
		try {
			_session.set(new SnmpOID(actionNode.getOid(), SCALAR), new SnmpInt(code));
			result = SnmpUtil.getIntValue("tsSysGlobalResult", SCALAR, _session);
			// The result is read once right after the set, then up to 120 more times, 1000 ms
			// apart. That waits about two minutes, plus SNMP round trips.
			for (int i = 0; result == IN_PROGRESS && i < MAX_POLLS; i++) {
				try {
					Thread.sleep(POLL_MS);
				} catch (InterruptedException e) {
					// The interrupt becomes MoException, and the thread's interrupted status is
					// not set again.
					throw new MoException("Cancelled");
				}
				result = SnmpUtil.getIntValue("tsSysGlobalResult", SCALAR, _session);
			}
		} catch (SnmpException e) {
			throw new MoException(e.getMessage());
		}
		// The result still reading inProgress after the last poll is treated as a timeout, not as
		// a failure code.
		if (result == IN_PROGRESS)
			throw new MoException("The chassis did not finish saving the configuration");
		if (result != SUCCESS)
			throw new MoException("The configuration was not saved, the chassis reports "
				+ MibEnum.getLabel(MibNode.get("tsSysGlobalResult").getEnums(), result));
	}

	/** The value of an enumeration label of a MIB object */
	static int enumValue(MibNode node, String label) throws MoException {
		MibEnum e = MibEnum.get(node.getEnums(), label);
		if (e == null)
			throw new MoException(node.getName() + " has no action " + label);
		return e.getValue();
	}
}
