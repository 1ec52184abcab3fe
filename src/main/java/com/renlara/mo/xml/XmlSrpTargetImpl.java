package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpTarget;
import com.renlara.mo.impl.SrpTargetImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of tsSrpTargetTable, named by its WWPN. A refresh reads a new instance and update() merges
 * it into the cached one. The values are held by an SrpTargetImpl, the row as SNMP reads it.
 */
public class XmlSrpTargetImpl extends XmlSrpMoImpl implements SrpTarget {

	private static final String GROUP_NAME = "tsSrpTargetTable";
	private static final String[] INDEX_ATTRS = { "tsSrpTargetWwpn" };
	private static final String[] RW_PROPS = { "tsSrpTargetDescription", "tsSrpTargetServiceName" };

	private SrpTargetImpl row;

	/** physAccess is the tsSrpTargetPhysicalAccess state (see SrpMoStatus). */
	public XmlSrpTargetImpl(XmlSrpManagerImpl manager, AddressId wwpn, String description, AddressId iocGuid,
		String serviceName, byte[] physAccess, AddressId fcAddress, int mtu, AddressId wwnn, int connectionType) {
		// The manager passed here is the one that processSets and refreshAsNecessary use in
		// setProperties.
		super(manager);
		// the row's SNMP manager is not used
		row = new SrpTargetImpl(null, wwpn, description, iocGuid, serviceName, physAccess, fcAddress, mtu, wwnn,
			connectionType);
	}

	public AddressId getWwpn() {
		return row.getWwpn();
	}

	public String getDescription() {
		return row.getDescription();
	}

	public boolean isActive() {
		return row.isActive();
	}

	public Object getProperty(String propName) throws MoException {
		return row.getProperty(propName);
	}

	public void setProperties(Map props) throws MoException {
		XmlSrpManagerImpl mgr = getManager();
		mgr.processSets(createSetBlocks(props));
		// After the sets, the manager is refreshed so that the cached rows show what the chassis
		// holds now.
		mgr.refreshAsNecessary();
	}

	public List createRemoveRequests() {
		TsSetBlock setBlk = createSetBlock();
		// Removal is a single set block of the index field plus the row status "destroy".
		setBlk.addFieldValue("tsSrpTargetRowStatus", "destroy");
		List reqs = new ArrayList(1);
		reqs.add(setBlk);
		return reqs;
	}

	/** Takes the values of a newer read of the same target; true when any differed. */
	boolean update(XmlSrpTargetImpl other) {
		return row.update(other.row);
	}

	public boolean equals(Object o) {
		// Equality and the hash both go by the SrpTargetImpl row, so an instance from a newer read
		// matches the cached one as far as that row's equals does.
		return o instanceof XmlSrpTargetImpl && row.equals(((XmlSrpTargetImpl) o).row);
	}

	public int hashCode() {
		return row.hashCode();
	}

	public String toString() {
		return getWwpn().toString();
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
