package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of tsSrpTargetTable, named by its WWPN. A refresh reads a new instance and update() merges
 * it into the cached one.
 */
public class XmlSrpTargetImpl extends XmlSrpMoImpl implements SrpTarget {

	private static final String GROUP_NAME = "tsSrpTargetTable";
	private static final String[] INDEX_ATTRS = { "tsSrpTargetWwpn" };
	private static final String[] RW_PROPS = { "tsSrpTargetDescription", "tsSrpTargetServiceName" };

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
	public XmlSrpTargetImpl(XmlSrpManagerImpl manager, AddressId wwpn, String description, AddressId iocGuid,
		String serviceName, byte[] physAccess, AddressId fcAddress, int mtu, AddressId wwnn, int connectionType) {
		super(manager);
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
		if (propName.equals("tsSrpTargetMtu"))
			return new Integer(mtu);
		if (propName.equals("tsSrpTargetWwnn"))
			return wwnn;
		if (propName.equals("tsSrpTargetConnectionType"))
			return new Integer(connectionType);
		throw new MoException("Invalid property to get for Target: " + propName);
	}

	public void setProperties(Map props) throws MoException {
		XmlSrpManagerImpl mgr = getManager();
		mgr.processSets(createSetBlocks(props));
		mgr.refreshAsNecessary();
	}

	public List createRemoveRequests() {
		TsSetBlock setBlk = createSetBlock();
		setBlk.addFieldValue("tsSrpTargetRowStatus", "destroy");
		List reqs = new ArrayList(1);
		reqs.add(setBlk);
		return reqs;
	}

	/** Takes the values of a newer read of the same target; true when any differed. */
	boolean update(XmlSrpTargetImpl other) {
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
		return o instanceof XmlSrpTargetImpl && wwpn.equals(((XmlSrpTargetImpl) o).wwpn);
	}

	public int hashCode() {
		return wwpn.hashCode();
	}

	public String toString() {
		return wwpn.toString();
	}

	protected String getGroupName() {
		return GROUP_NAME;
	}

	protected String[] getIndexAttrs() {
		return INDEX_ATTRS;
	}

	protected String[] getRwAttrs() {
		return RW_PROPS;
	}
}
