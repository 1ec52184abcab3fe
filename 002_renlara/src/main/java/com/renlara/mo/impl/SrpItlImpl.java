package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A row of tsSrpItlTable, indexed by initiator GUID and extension, target WWPN and FC LUN id.  A
 * refresh reads a new instance and updateSettings() merges it into the cached one.
 */
public class SrpItlImpl extends SrpMoImpl implements SrpItl {

	private static final String[] RW_COLUMNS = { "tsSrpItlDescription", "tsSrpItlSrpLunId",
		"tsSrpItlGatewayPortMaskPolicy", "tsSrpItlLunPolicy" };

	private SrpInitiatorImpl initiator;
	private SrpTargetImpl target;
	private AddressId srpLunId;
	private AddressId fcLunId;
	private SrpLunImpl lun;
	private String description;
	private InterfacePortId[] portMask;
	private int lunPolicy;
	private SrpMoStatus status;
	private InterfacePortId[] physicalAccess;

	/**
	* gatewayPortMask and physAccessVal are PortSets, statusVal the tsSrpItlState; lunPolicy is
	* SrpManager.POLICY_RESTRICTED or POLICY_UNRESTRICTED.
	*/
	public SrpItlImpl(SrpManagerImpl manager, SrpInitiatorImpl initiator, SrpTargetImpl target, AddressId srpLunId,
		AddressId fcLunId, SrpLunImpl lun, String description, byte[] gatewayPortMask, int lunPolicy,
		byte[] statusVal, byte[] physAccessVal) {
		super(manager);
		this.initiator = initiator;
		this.target = target;
		this.srpLunId = srpLunId;
		this.fcLunId = fcLunId;
		this.lun = lun;
		this.description = description;
		this.portMask = SnmpUtil.toPortIds(gatewayPortMask);
		this.lunPolicy = lunPolicy;
		this.status = new SrpMoStatus(statusVal);
		this.physicalAccess = SnmpUtil.toPortIds(physAccessVal);
	}

	/** The index of an ITL's row: the octets of GUID, extension, target WWPN and FC LUN id */
	public static int[] createSnmpIndex(SrpItl itl) {
		byte[][] parts = { itl.getInitiator().getGuid().getValue(), itl.getInitiator().getExtension().getValue(),
			itl.getTarget().getWwpn().getValue(), itl.getFcLunId().getValue() };
		int length = 0;
		for (int p = 0; p < parts.length; p++)
			length += parts[p].length;
		int[] index = new int[length];
		int at = 0;
		for (int p = 0; p < parts.length; p++)
			for (int i = 0; i < parts[p].length; i++)
				index[at++] = parts[p][i] & 0xff;
		return index;
	}

	public SrpInitiator getInitiator() {
		return initiator;
	}

	public SrpTarget getTarget() {
		return target;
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

	public String getDescription() {
		return description;
	}

	public InterfacePortId[] getGatewayPortMask() {
		return portMask;
	}

	public InterfacePortId[] getPhysicalAccess() {
		return physicalAccess;
	}

	public int getLunPolicy() {
		return lunPolicy;
	}

	public SrpMoStatus getStatus() {
		return status;
	}

	public boolean isActive() {
		return status.isActive();
	}

	public SrpFcGateway getGateway() {
		return new SrpFcGatewayImpl(status.getGateway());
	}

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
		Map values = new HashMap(props);
		Object policy = values.get("tsSrpItlLunPolicy");
		if (policy != null)
			values.put("tsSrpItlLunPolicy", new Integer(AbstractSrpManagerImpl.encodePolicyVal(((Integer) policy).intValue())));
		setColumns(values, RW_COLUMNS, createSnmpIndex(this));
	}

	/** Takes the values of a newer read of the same ITL; true when any differed. */
	boolean updateSettings(SrpItlImpl latest) {
		boolean changed = lun != latest.lun || !srpLunId.equals(latest.srpLunId)
			|| !description.equals(latest.description) || !Arrays.equals(portMask, latest.portMask)
			|| lunPolicy != latest.lunPolicy || !status.equals(latest.status)
			|| !Arrays.equals(physicalAccess, latest.physicalAccess);
		lun = latest.lun;
		srpLunId = latest.srpLunId;
		description = latest.description;
		portMask = latest.portMask;
		lunPolicy = latest.lunPolicy;
		status = latest.status;
		physicalAccess = latest.physicalAccess;
		return changed;
	}
}
