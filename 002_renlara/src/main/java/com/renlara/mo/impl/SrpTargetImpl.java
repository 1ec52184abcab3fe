package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;

/**
 * A row of tsSrpTargetTable, named by its WWPN.  A refresh reads a new instance and update() merges
 * it into the cached one.
 */
public class SrpTargetImpl implements SrpTarget {

	private AddressId wwpn;
	private String description;
	private AddressId iocGuid;
	private String serviceName;
	private SrpMoStatus status;
	private AddressId fcAddress;
	private int mtu;
	private AddressId wwnn;
	private int connectionType;

	/** physAccess is the tsSrpTargetPhysicalAccess state (see SrpMoStatus). */
	public SrpTargetImpl(SrpManagerImpl manager, AddressId wwpn, String description, AddressId iocGuid,
		String serviceName, byte[] physAccess, AddressId fcAddress, int mtu, AddressId wwnn, int connectionType) {
		this.wwpn = wwpn;
		this.description = description;
		this.iocGuid = iocGuid;
		this.serviceName = serviceName;
		this.status = new SrpMoStatus(physAccess);
		this.fcAddress = fcAddress;
		this.mtu = mtu;
		this.wwnn = wwnn;
		this.connectionType = connectionType;
	}

	public AddressId getWwpn() {
		return wwpn;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return status.isActive();
	}

	/** Takes the values of a newer read of the same target; true when any differed. */
	boolean update(SrpTargetImpl other) {
		boolean changed = !description.equals(other.description) || !iocGuid.equals(other.iocGuid)
			|| !serviceName.equals(other.serviceName) || !status.equals(other.status)
			|| !fcAddress.equals(other.fcAddress) || mtu != other.mtu || !wwnn.equals(other.wwnn)
			|| connectionType != other.connectionType;
		description = other.description;
		iocGuid = other.iocGuid;
		serviceName = other.serviceName;
		status = other.status;
		fcAddress = other.fcAddress;
		mtu = other.mtu;
		wwnn = other.wwnn;
		connectionType = other.connectionType;
		return changed;
	}

	public boolean equals(Object o) {
		return o instanceof SrpTargetImpl && wwpn.equals(((SrpTargetImpl) o).wwpn);
	}

	public int hashCode() {
		return wwpn.hashCode();
	}
}
