/*
 * Caches one LUN's SNMP row as fields set once by the constructor, where the raw octets of the
 * state and of the target list are decoded. Getters and getProperty read those fields,
 * setProperties writes the writable columns back through setColumns at the row named by the
 * logical id's octets, and update() copies a newer instance's values field by field and reports
 * whether anything differed. Equality and hash rest only on the logical id, so a new read of the
 * same LUN equals its cached instance even when every setting differs.
 */
package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.LogicalLunId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpMoStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A row of tsSrpLuTable, named by its logical id.  A refresh reads a new instance and update()
 * merges it into the cached one.
 */
public class SrpLunImpl extends SrpMoImpl implements SrpLun {

	/**
	 * The columns setProperties may write; the logical id, the inquiry strings and
	 * tsSrpLuPhysicalAccess are absent, so they are only read through getProperty.
	 */
	private static final String[] RW_COLUMNS = { "tsSrpLuDescription", "tsSrpLuDeviceCategory", "tsSrpLuHiMark",
		"tsSrpLuMaxRetry", "tsSrpLuMinIoTimeout", "tsSrpLuDynamicPathAffinity",
		"tsSrpLuDynamicGatewayPortLoadBalancing", "tsSrpLuDynamicStoragePortLoadBalancing",
		"tsSrpLuDynamicGatewayPortFailover", "tsSrpLuDynamicStoragePortFailover" };

	/**
	 * The row's identity: its octets form the SNMP index in setProperties, it alone decides equals
	 * and hashCode, and update() never replaces it.
	 */
	private LogicalLunId logicalId;
	private int deviceCategory;
	private String vendorId;
	private String productId;
	private String productRevision;
	private String description;
	private int hiMark;
	private int maxRetry;
	private int minIoTimeout;
	private boolean pathAffinity;
	private boolean gatewayPortLoadBalancing;
	private boolean storagePortLoadBalancing;
	private boolean gatewayPortFailover;
	private boolean storagePortFailover;
	/**
	 * Decoded from the tsSrpLuPhysicalAccess octets; isActive() asks it rather than keeping a flag
	 * of its own.
	 */
	private SrpMoStatus status;
	/**
	 * An ArrayList of AddressId, one for each full 8 octets of tsSrpLuTargets; empty, never null,
	 * when there are none.
	 */
	private Collection targetWwpns;

	/** statusVal is the tsSrpLuPhysicalAccess state, targetsVal the packed 8-octet WWPNs of tsSrpLuTargets. */
	public SrpLunImpl(SrpManagerImpl manager, LogicalLunId logicalId, int deviceCategory, String vendorId,
		String productId, String productRevision, String description, int hiMark, int maxRetry, int minIoTimeout,
		boolean pathAffinity, boolean gatewayPortLoadBalancing, boolean storagePortLoadBalancing,
		boolean gatewayPortFailover, boolean storagePortFailover, byte[] statusVal, byte[] targetsVal) {
		super(manager);
		this.logicalId = logicalId;
		this.deviceCategory = deviceCategory;
		this.vendorId = vendorId;
		this.productId = productId;
		this.productRevision = productRevision;
		this.description = description;
		this.hiMark = hiMark;
		this.maxRetry = maxRetry;
		this.minIoTimeout = minIoTimeout;
		this.pathAffinity = pathAffinity;
		this.gatewayPortLoadBalancing = gatewayPortLoadBalancing;
		this.storagePortLoadBalancing = storagePortLoadBalancing;
		this.gatewayPortFailover = gatewayPortFailover;
		this.storagePortFailover = storagePortFailover;
		this.status = new SrpMoStatus(statusVal);
		this.targetWwpns = buildTargetWwpns(targetsVal);
	}

	public LogicalLunId getLogicalId() {
		return logicalId;
	}

	public boolean isActive() {
		return status.isActive();
	}

	public int getDeviceCategory() {
		return deviceCategory;
	}

	public String getDescription() {
		return description;
	}

	public int getHiMark() {
		return hiMark;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public int getMinIoTimeOut() {
		return minIoTimeout;
	}

	public String getVendorId() {
		return vendorId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductRevision() {
		return productRevision;
	}

	/**
	 * Joins the three strings with single spaces, so vendor "ABC", product "DISK" and revision
	 * "1.0" give "ABC DISK 1.0"; a null part shows as the text null.
	 */
	public String getInquiryData() {
		return vendorId + " " + productId + " " + productRevision;
	}

	public boolean isPathAffinityEnabled() {
		return pathAffinity;
	}

	public boolean isGatewayPortLoadBalancingEnabled() {
		return gatewayPortLoadBalancing;
	}

	public boolean isStoragePortLoadBalancingEnabled() {
		return storagePortLoadBalancing;
	}

	public boolean isGatewayPortFailoverEnabled() {
		return gatewayPortFailover;
	}

	public boolean isStoragePortFailoverEnabled() {
		return storagePortFailover;
	}

	public SrpMoStatus getStatus() {
		return status;
	}

	public Collection getTargetWwpns() {
		return targetWwpns;
	}

	public Object getProperty(String propName) throws MoException {
		if (propName.equals("tsSrpLuLogicalId"))
			return logicalId;
		if (propName.equals("tsSrpLuDeviceCategory"))
			return new Integer(deviceCategory);
		if (propName.equals("tsSrpLuVendorId"))
			return vendorId;
		if (propName.equals("tsSrpLuProductId"))
			return productId;
		if (propName.equals("tsSrpLuProductRevision"))
			return productRevision;
		if (propName.equals("tsSrpLuDescription"))
			return description;
		// Returns the decoded SrpMoStatus object, not the octets it was built from.
		if (propName.equals("tsSrpLuPhysicalAccess"))
			return status;
		if (propName.equals("tsSrpLuHiMark"))
			return new Integer(hiMark);
		if (propName.equals("tsSrpLuMaxRetry"))
			return new Integer(maxRetry);
		if (propName.equals("tsSrpLuMinIoTimeout"))
			return new Integer(minIoTimeout);
		if (propName.equals("tsSrpLuDynamicPathAffinity"))
			return Boolean.valueOf(pathAffinity);
		if (propName.equals("tsSrpLuDynamicGatewayPortLoadBalancing"))
			return Boolean.valueOf(gatewayPortLoadBalancing);
		if (propName.equals("tsSrpLuDynamicStoragePortLoadBalancing"))
			return Boolean.valueOf(storagePortLoadBalancing);
		if (propName.equals("tsSrpLuDynamicGatewayPortFailover"))
			return Boolean.valueOf(gatewayPortFailover);
		if (propName.equals("tsSrpLuDynamicStoragePortFailover"))
			return Boolean.valueOf(storagePortFailover);
		throw new MoException("Invalid property to get for LUN: " + propName);
	}

	public void setProperties(Map props) throws MoException {
		// The index is the logical id's octets, each taken unsigned and with no length prefix, so
		// it has as many parts as the id has octets.
		setColumns(props, RW_COLUMNS, SnmpUtil.createSnmpIndex(logicalId));
	}

	/** Takes the values of a newer read of the same LUN; true when any differed. */
	boolean update(SrpLunImpl other) {
		// Must be worked out before the assignments below, which would otherwise make every
		// comparison equal. The target list is compared as an ArrayList, so the same WWPNs in
		// another order count as a change.
		boolean changed = deviceCategory != other.deviceCategory || !vendorId.equals(other.vendorId)
			|| !productId.equals(other.productId) || !productRevision.equals(other.productRevision)
			|| !description.equals(other.description) || hiMark != other.hiMark || maxRetry != other.maxRetry
			|| minIoTimeout != other.minIoTimeout || pathAffinity != other.pathAffinity
			|| gatewayPortLoadBalancing != other.gatewayPortLoadBalancing
			|| storagePortLoadBalancing != other.storagePortLoadBalancing
			|| gatewayPortFailover != other.gatewayPortFailover || storagePortFailover != other.storagePortFailover
			|| !status.equals(other.status) || !targetWwpns.equals(other.targetWwpns);
		// logicalId is kept: update() is meant for a newer read of the same LUN, which equals this
		// one by that id.
		deviceCategory = other.deviceCategory;
		vendorId = other.vendorId;
		productId = other.productId;
		productRevision = other.productRevision;
		description = other.description;
		hiMark = other.hiMark;
		maxRetry = other.maxRetry;
		minIoTimeout = other.minIoTimeout;
		pathAffinity = other.pathAffinity;
		gatewayPortLoadBalancing = other.gatewayPortLoadBalancing;
		storagePortLoadBalancing = other.storagePortLoadBalancing;
		gatewayPortFailover = other.gatewayPortFailover;
		storagePortFailover = other.storagePortFailover;
		status = other.status;
		// Takes the other instance's collection itself rather than a copy, so both instances share
		// the same list afterwards.
		targetWwpns = other.targetWwpns;
		return changed;
	}

	/** The WWPNs packed 8 octets each */
	private static Collection buildTargetWwpns(byte[] targetsVal) {
		ArrayList wwpns = new ArrayList();
		// Stops once fewer than 8 octets remain, so 20 octets give WWPNs at offsets 0 and 8 and
		// the last 4 are dropped, and a null value gives an empty list.
		for (int at = 0; targetsVal != null && at + 8 <= targetsVal.length; at += 8) {
			byte[] wwpn = new byte[8];
			System.arraycopy(targetsVal, at, wwpn, 0, 8);
			wwpns.add(new AddressId(wwpn));
		}
		return wwpns;
	}

	/**
	 * Settings and status are ignored here, so two reads of one LUN with different values are
	 * still equal.
	 */
	public boolean equals(Object o) {
		return o instanceof SrpLunImpl && logicalId.equals(((SrpLunImpl) o).logicalId);
	}

	/**
	 * Hashes the same logical id that equals compares, so equal instances always give equal
	 * hashes.
	 */
	public int hashCode() {
		return logicalId.hashCode();
	}
}
