package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;

/**
 * A row of tsSrpTargetTable, named by its WWPN.  A refresh reads a new instance and update() merges
 * it into the cached one.  XmlSrpTargetImpl holds one for the row it reads over the XML interface.
 */
public class SrpTargetImpl implements SrpTarget {

	/**
	 * Only wwpn is never replaced by update(), and equals and hashCode use only it.
	 */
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
		// The raw physAccess bytes are wrapped once here, and both isActive() and the
		// tsSrpTargetPhysicalAccess property read this one status object.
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

	/** A value by its MIB column name (tsSrpTarget...) */
	public Object getProperty(String propName) throws MoException {
		if (propName.equals("tsSrpTargetWwpn"))
			return wwpn;
		if (propName.equals("tsSrpTargetDescription"))
			return description;
		if (propName.equals("tsSrpTargetIocGuid"))
			return iocGuid;
		if (propName.equals("tsSrpTargetServiceName"))
			return serviceName;
		if (propName.equals("tsSrpTargetPhysicalAccess"))
			return status;
		if (propName.equals("tsSrpTargetFcAddress"))
			return fcAddress;
		// The return type is Object, so the two int columns are boxed.
		if (propName.equals("tsSrpTargetMtu"))
			return new Integer(mtu);
		if (propName.equals("tsSrpTargetWwnn"))
			return wwnn;
		if (propName.equals("tsSrpTargetConnectionType"))
			return new Integer(connectionType);
		// An unknown name throws rather than returning null. This includes any column of the table
		// not listed above.
		throw new MoException("Invalid property to get for Target: " + propName);
	}

	/** Takes the values of a newer read of the same target; true when any differed. */
	public boolean update(SrpTargetImpl other) {
		// Every field is compared before any is copied, so the result compares the old values with
		// the new ones. The wwpn is left out because the other read is expected to be the same
		// target.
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

	/**
	 * Two reads of the same target are equal whatever their other columns hold.
	 */
	public boolean equals(Object o) {
		return o instanceof SrpTargetImpl && wwpn.equals(((SrpTargetImpl) o).wwpn);
	}

	public int hashCode() {
		return wwpn.hashCode();
	}
}
