package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of tsSrpItlTable, indexed by initiator GUID and extension, target WWPN and FC LUN id.  A
 * refresh reads a new instance and updateSettings() merges it into the cached one.
 */
public class SrpItlImpl extends SrpConnectionImpl implements SrpItl {

	/**
	 * Only these columns are written. tsSrpItlLunPolicy must be sent in the agent's encoding,
	 * which setProperties produces from the internal policy.
	 */
	private static final String[] RW_COLUMNS = { "tsSrpItlDescription", "tsSrpItlSrpLunId",
		"tsSrpItlGatewayPortMaskPolicy", "tsSrpItlLunPolicy" };

	private AddressId srpLunId;
	private AddressId fcLunId;
	private SrpLunImpl lun;
	private int lunPolicy;

	/**
	* gatewayPortMask and physAccessVal are PortSets, statusVal the tsSrpItlState; lunPolicy is
	* SrpManager.POLICY_RESTRICTED or POLICY_UNRESTRICTED.
	*/
	public SrpItlImpl(SrpManagerImpl manager, SrpInitiatorImpl initiator, SrpTargetImpl target, AddressId srpLunId,
		AddressId fcLunId, SrpLunImpl lun, String description, byte[] gatewayPortMask, int lunPolicy,
		byte[] statusVal, byte[] physAccessVal) {
		super(manager, initiator, target, description, gatewayPortMask, statusVal, physAccessVal);
		this.srpLunId = srpLunId;
		this.fcLunId = fcLunId;
		this.lun = lun;
		this.lunPolicy = lunPolicy;
	}

	/** The index of an ITL's row: the octets of GUID, extension, target WWPN and FC LUN id */
	public static int[] createSnmpIndex(SrpItl itl) {
		// The index octets must stay in table order: GUID, extension, target WWPN, then FC LUN id.
		return SnmpUtil.createSnmpIndex(new byte[][] { itl.getInitiator().getGuid().getValue(),
			itl.getInitiator().getExtension().getValue(), itl.getTarget().getWwpn().getValue(),
			itl.getFcLunId().getValue() });
	}

	public AddressId getSrpLunId() {
		return srpLunId;
	}

	public AddressId getFcLunId() {
		return fcLunId;
	}

	public SrpLun getLun() {
		return lun;
	}

	public int getLunPolicy() {
		return lunPolicy;
	}

	/**
	 * tsSrpItlLogicalId comes from the linked LUN object, not from a field of this ITL.
	 */
	public Object getProperty(String propName) throws MoException {
		if (propName.equals("tsSrpItlGuid"))
			return initiator.getGuid();
		if (propName.equals("tsSrpItlExtension"))
			return initiator.getExtension();
		if (propName.equals("tsSrpItlTargetWwpn"))
			return target.getWwpn();
		if (propName.equals("tsSrpItlFcLunId"))
			return fcLunId;
		if (propName.equals("tsSrpItlLogicalId"))
			return lun.getLogicalId();
		if (propName.equals("tsSrpItlDescription"))
			return description;
		if (propName.equals("tsSrpItlSrpLunId"))
			return srpLunId;
		if (propName.equals("tsSrpItlGatewayPortMaskPolicy"))
			return portMask;
		if (propName.equals("tsSrpItlLunPolicy"))
			return new Integer(lunPolicy);
		throw new MoException("Invalid property to get for ITL: " + propName);
	}

	/** The LUN policy is given as getLunPolicy() gives it. */
	public void setProperties(Map props) throws MoException {
		// The map is copied so that re-encoding the policy never alters the caller's map.
		Map values = new HashMap(props);
		Object policy = values.get("tsSrpItlLunPolicy");
		if (policy != null)
			values.put("tsSrpItlLunPolicy", new Integer(AbstractSrpManagerImpl.encodePolicyVal(((Integer) policy).intValue())));
		setColumns(values, RW_COLUMNS, createSnmpIndex(this));
	}

	/** Takes the values of a newer read of the same ITL; true when any differed. */
	boolean updateSettings(SrpItlImpl latest) {
		// The LUN is compared by identity. A refresh reuses the cached LUN object for a logical
		// id, so only a LUN that was dropped and re-created counts as different.
		boolean changed = lun != latest.lun || !srpLunId.equals(latest.srpLunId) || lunPolicy != latest.lunPolicy;
		lun = latest.lun;
		srpLunId = latest.srpLunId;
		lunPolicy = latest.lunPolicy;
		// updateConnection is evaluated first, so it runs even when a field above already differs.
		return updateConnection(latest) || changed;
	}
}
