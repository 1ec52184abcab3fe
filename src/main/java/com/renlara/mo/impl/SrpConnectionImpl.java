package com.renlara.mo.impl;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;

import java.util.Arrays;

/**
 * What an initiator-target pair (SrpInitiatorTargetImpl) and an ITL (SrpItlImpl) share: the
 * initiator and target, a description, the gateway ports allowed (a port mask), the state and the
 * gateway ports that reach the target.
 */
abstract class SrpConnectionImpl extends SrpMoImpl {

	/**
	 * updateConnection never replaces the initiator and target. They name the row that each newer
	 * read refreshes.
	 */
	protected SrpInitiatorImpl initiator;
	protected SrpTargetImpl target;
	protected String description;
	protected InterfacePortId[] portMask;
	private SrpMoStatus status;
	private InterfacePortId[] physicalAccess;

	/** portMaskVal and physAccessVal are PortSets, statusVal the row's state. */
	SrpConnectionImpl(SrpManagerImpl manager, SrpInitiatorImpl initiator, SrpTargetImpl target, String description,
		byte[] portMaskVal, byte[] statusVal, byte[] physAccessVal) {
		super(manager);
		this.initiator = initiator;
		this.target = target;
		this.description = description;
		this.portMask = SnmpUtil.toPortIds(portMaskVal);
		this.status = new SrpMoStatus(statusVal);
		this.physicalAccess = SnmpUtil.toPortIds(physAccessVal);
	}

	public SrpInitiator getInitiator() {
		return initiator;
	}

	public SrpTarget getTarget() {
		return target;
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

	public SrpMoStatus getStatus() {
		return status;
	}

	public boolean isActive() {
		return status.isActive();
	}

	public SrpFcGateway getGateway() {
		// Each call builds a new gateway object. Compare results with equals, which matches on the
		// slot only.
		return new SrpFcGatewayImpl(status.getGateway());
	}

	/** Takes the shared values of a newer read of the same row; true when any differed. */
	boolean updateConnection(SrpConnectionImpl latest) {
		// A null description on this object throws here. Arrays.equals counts two null arrays as
		// equal and otherwise compares port ids one by one, in order.
		boolean changed = !description.equals(latest.description) || !Arrays.equals(portMask, latest.portMask)
			|| !status.equals(latest.status) || !Arrays.equals(physicalAccess, latest.physicalAccess);
		description = latest.description;
		portMask = latest.portMask;
		status = latest.status;
		physicalAccess = latest.physicalAccess;
		return changed;
	}
}
