package com.renlara.mo.impl;

import com.renlara.mo.MoException;
import com.renlara.mo.SrpInitiatorTarget;

import java.util.Map;

/**
 * A row of tsSrpItTable, indexed by initiator GUID and extension and target WWPN.  A refresh reads
 * a new instance and updateSettings() merges it into the cached one.
 */
public class SrpInitiatorTargetImpl extends SrpConnectionImpl implements SrpInitiatorTarget {

	/**
	 * Only these columns are written by setProperties. The GUID, extension and target WWPN form
	 * the row index, so they are never written as values.
	 */
	private static final String[] RW_COLUMNS = { "tsSrpItDescription", "tsSrpItGatewayPortMaskPolicy",
		"tsSrpItAction" };

	/**
	 * Action and result are the only state this class adds to the connection. Each refresh
	 * overwrites them through updateSettings.
	 */
	private int action;
	private int result;

	/** portMaskVal and physAccessVal are PortSets, statusVal the tsSrpItState. */
	public SrpInitiatorTargetImpl(SrpManagerImpl manager, SrpInitiatorImpl initiator, SrpTargetImpl target,
		String description, byte[] portMaskVal, byte[] statusVal, byte[] physAccessVal, int action, int result) {
		super(manager, initiator, target, description, portMaskVal, statusVal, physAccessVal);
		this.action = action;
		this.result = result;
	}

	public int getCurrentAction() {
		return action;
	}

	public int getCurrentResult() {
		return result;
	}

	/**
	 * The index columns come from the linked initiator and target objects, so they follow whatever
	 * those objects hold now. Any other name throws.
	 */
	public Object getProperty(String propName) throws MoException {
		if (propName.equals("tsSrpItGuid"))
			return initiator.getGuid();
		if (propName.equals("tsSrpItExtension"))
			return initiator.getExtension();
		if (propName.equals("tsSrpItTargetWwpn"))
			return target.getWwpn();
		if (propName.equals("tsSrpItDescription"))
			return description;
		if (propName.equals("tsSrpItGatewayPortMaskPolicy"))
			return portMask;
		if (propName.equals("tsSrpItAction"))
			return new Integer(action);
		throw new MoException("Invalid property to get for initiator-target: " + propName);
	}

	public void setProperties(Map props) throws MoException {
		// The index octets must stay in table order: initiator GUID, then extension, then target
		// WWPN.
		setColumns(props, RW_COLUMNS, SnmpUtil.createSnmpIndex(new byte[][] { initiator.getGuid().getValue(),
			initiator.getExtension().getValue(), target.getWwpn().getValue() }));
	}

	/** Takes the values of a newer read of the same pair; true when any differed. */
	boolean updateSettings(SrpInitiatorTargetImpl latest) {
		// The difference is taken before the fields are overwritten, because afterwards both sides
		// would always compare equal.
		boolean changed = action != latest.action || result != latest.result;
		action = latest.action;
		result = latest.result;
		// updateConnection is evaluated first, so it always runs. With the operands swapped, a
		// true changed would skip it.
		return updateConnection(latest) || changed;
	}
}
