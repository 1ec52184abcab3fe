/*
 * Models one LUN row keyed by its logical id, with device settings, inquiry strings, a decoded
 * status and the target WWPNs unpacked from a byte array. The active flag comes from the decoded
 * status, and update re-derives it when a newer status is copied in. Ordering sorts by logical id
 * and then places active LUNs before inactive ones; equals relies on that ordering, and hashCode
 * uses only the logical id. Writes and removal go to the manager as set blocks, as in the other
 * row types.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.LogicalLunId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpMoStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class XmlSrpLunImpl
	extends XmlSrpMoImpl
	implements SrpLun, Comparable
{
	private final static String GROUP_NAME = "tsSrpLuTable";
	/**
	 * A LUN row has a single key, its logical id.
	 */
	private final static String[] INDEX_ATTRS =
		new String[] { "tsSrpLuLogicalId" };
	private final static String ROW_STATUS_PROP = "tsSrpLuRowStatus";
	/**
	 * Writable attributes; vendor, product and revision are answered by getProperty but are not
	 * listed here.
	 */
	private final static String[] RW_PROPS =
		new String[] {
			"tsSrpLuDescription",
			"tsSrpLuDeviceCategory",
			"tsSrpLuHiMark",
			"tsSrpLuMaxRetry",
			"tsSrpLuMinIoTimeout",
			"tsSrpLuDynamicPathAffinity",
			"tsSrpLuDynamicGatewayPortLoadBalancing",
			"tsSrpLuDynamicStoragePortLoadBalancing",
			"tsSrpLuDynamicGatewayPortFailover",
			"tsSrpLuDynamicStoragePortFailover" };

	private LogicalLunId logicalId;
	/**
	 * The initial true is always overwritten in the constructor from the decoded status.
	 */
	private boolean active = true;
	private int deviceCategory;
	private String description;
	private String vendorId;
	private String productId;
	private String productRevision;
	/**
	 * Built lazily by getInquiryData. update never changes vendorId, productId or productRevision,
	 * so the cached text stays valid.
	 */
	private String inquiryData;
	private int hiMark;
	private int maxRetry;
	private int minIoTimeout;
	private boolean pathAffinity;
	private boolean gatewayPortLoadBalancing;
	private boolean storagePortLoadBalancing;
	private boolean gatewayPortFailover;
	private boolean storagePortFailover;
	private SrpMoStatus status;
	/**
	 * List of AddressId values produced by buildTargetWwpns, replaced whole by update.
	 */
	private Collection targetWwpns;

	public XmlSrpLunImpl(
		XmlSrpManagerImpl srpMgr,
		LogicalLunId logicalId,
		int devCategory,
		String vendorId,
		String productId,
		String productRevision,
		String descr,
		int hiMark,
		int maxRetry,
		int minTimeout,
		boolean pathAffinity,
		boolean gwLoadBalancing,
		boolean stLoadBalancing,
		boolean gwFailover,
		boolean stFailover,
		byte[] statusVal,
		byte[] targetsVal)
	{
		super(srpMgr);

		this.logicalId = logicalId;
		this.deviceCategory = devCategory;
		this.vendorId = vendorId;
		this.productId = productId;
		this.productRevision = productRevision;
		this.description = descr;
		this.hiMark = hiMark;
		this.maxRetry = maxRetry;
		this.minIoTimeout = minTimeout;
		this.pathAffinity = pathAffinity;
		this.gatewayPortLoadBalancing = gwLoadBalancing;
		this.storagePortLoadBalancing = stLoadBalancing;
		this.gatewayPortFailover = gwFailover;
		this.storagePortFailover = stFailover;
		this.status = new SrpMoStatus(statusVal);
		// Derived with status.isActive(), the same call update uses when it copies a newer status.
		this.active = status.isActive();

		// targetsVal must be non-null, because its length is read.
		this.targetWwpns = buildTargetWwpns(targetsVal);

	}


	public LogicalLunId getLogicalId()
	{
		return logicalId;
	}


	public boolean isActive()
	{
		return active;
	}


	public int getDeviceCategory()
	{
		return deviceCategory;
	}


	public String getDescription()
	{
		return description;
	}


	public int getHiMark()
	{
		return hiMark;
	}


	public int getMaxRetry()
	{
		return maxRetry;
	}


	public int getMinIoTimeOut()
	{
		return minIoTimeout;
	}


	public String getProductId()
	{
		return productId;
	}


	public String getProductRevision()
	{
		return productRevision;
	}


	public String getVendorId()
	{
		return vendorId;
	}


	public String getInquiryData()
	{
		// Built on first use and cached. Example: vendor "V", product "P" and revision "1" give "V
		// P 1"; a null part appears as "null" through string concatenation.
		if (inquiryData == null) {
			inquiryData = vendorId + " " + productId + " " + productRevision;
		}
		return inquiryData;
	}


	public boolean isGatewayPortFailoverEnabled()
	{
		return gatewayPortFailover;
	}


	public boolean isGatewayPortLoadBalancingEnabled()
	{
		return gatewayPortLoadBalancing;
	}


	public boolean isPathAffinityEnabled()
	{
		return pathAffinity;
	}


	public boolean isStoragePortFailoverEnabled()
	{
		return storagePortFailover;
	}


	public boolean isStoragePortLoadBalancingEnabled()
	{
		return storagePortLoadBalancing;
	}


	public SrpMoStatus getStatus()
	{
		return status;
	}


	public Collection getTargetWwpns()
	{
		return targetWwpns;
	}


	public Object getProperty(String propName)
	{
		// Int fields are boxed as Integer, and the boolean settings are autoboxed to Boolean.
		// tsSrpLuPhysicalAccess returns the status object. A null propName throws
		// NullPointerException, and an unknown name yields null.
		if (propName.equals("tsSrpLuLogicalId"))
			return getLogicalId();
		else if (propName.equals("tsSrpLuDeviceCategory"))
			return new Integer(getDeviceCategory());
		else if (propName.equals("tsSrpLuVendorId"))
			return getVendorId();
		else if (propName.equals("tsSrpLuProductId"))
			return getProductId();
		else if (propName.equals("tsSrpLuProductRevision"))
			return getProductRevision();
		else if (propName.equals("tsSrpLuDescription"))
			return getDescription();
		else if (propName.equals("tsSrpLuProductId"))
			return getProductId();
		else if (propName.equals("tsSrpLuPhysicalAccess"))
			return getStatus();
		else if (propName.equals("tsSrpLuHiMark"))
			return new Integer(getHiMark());
		else if (propName.equals("tsSrpLuMaxRetry"))
			return new Integer(getMaxRetry());
		else if (propName.equals("tsSrpLuMinIoTimeout"))
			return new Integer(getMinIoTimeOut());
		else if (propName.equals("tsSrpLuDynamicPathAffinity"))
			return isPathAffinityEnabled();
		else if (propName.equals("tsSrpLuDynamicGatewayPortLoadBalancing"))
			return isGatewayPortLoadBalancingEnabled();
		else if (propName.equals("tsSrpLuDynamicStoragePortLoadBalancing"))
			return isStoragePortLoadBalancingEnabled();
		else if (propName.equals("tsSrpLuDynamicGatewayPortFailover"))
			return isGatewayPortFailoverEnabled();
		else if (propName.equals("tsSrpLuDynamicStoragePortFailover"))
			return isStoragePortFailoverEnabled();
		else
			return null;
	}


	public void setProperties(Map props) throws MoException
	{
		List setBlks = createSetBlocks(props);
		XmlSrpManagerImpl mgr = getManager();
		// The refresh follows processSets and is skipped if processSets throws.
		mgr.processSets(setBlks);
		mgr.refreshAsNecessary();
	}


	public List createRemoveRequests()
	{
		// A single block that sets tsSrpLuRowStatus to "destroy".
		TsSetBlock setBlk = createSetBlock();
		setBlk.addFieldValue(ROW_STATUS_PROP, "destroy");
		ArrayList reqs = new ArrayList(1);
		reqs.add(setBlk);
		return reqs;
	}


	public String toString()
	{
		return logicalId.toString();
	}


	/**
	 * Uses compareTo for an SrpLun; any other object, or null, is not equal.
	 */
	public boolean equals(Object other)
	{
		return (other instanceof SrpLun) && (compareTo(other) == 0);
	}


	/**
	 * Consistent with equals: objects that compare as 0 share a logical id, so they get the same
	 * hash.
	 */
	public int hashCode()
	{
		return logicalId.hashCode();
	}


	/**
	 * Casts without checking, so an argument that is not an SrpLun throws ClassCastException.
	 * Example: with equal logical ids, an active this and an inactive other give -1, so active
	 * LUNs sort first; with equal activity the result is 0.
	 */
	public int compareTo(Object o)
	{
		SrpLun otherLun = (SrpLun) o;
		int lComp = logicalId.compareTo(otherLun.getLogicalId());
		if (lComp != 0) {
			return lComp;
		}
		if (active != otherLun.isActive()) {
			return (active) ? -1 : 1;
		} else
			return 0;
	}


	/**
	 * Package-private. status is checked first so active can be re-derived from the copied status.
	 * description must be non-null for the equals call. logicalId, vendorId, productId and
	 * productRevision are never changed here.
	 */
	boolean update(XmlSrpLunImpl other)
	{
		boolean changed = false;
		if (!status.equals(other.status)) {
			status = other.status;
			active = status.isActive();
			changed = true;
		}
		if (!description.equals(other.description)) {
			description = other.description;
			changed = true;
		}
		if (deviceCategory != other.deviceCategory) {
			deviceCategory = other.deviceCategory;
			changed = true;
		}
		if (hiMark != other.hiMark) {
			hiMark = other.hiMark;
			changed = true;
		}
		if (maxRetry != other.maxRetry) {
			maxRetry = other.maxRetry;
			changed = true;
		}
		if (minIoTimeout != other.minIoTimeout) {
			minIoTimeout = other.minIoTimeout;
			changed = true;
		}
		if (pathAffinity != other.pathAffinity) {
			pathAffinity = other.pathAffinity;
			changed = true;
		}
		if (pathAffinity != other.pathAffinity) {
			pathAffinity = other.pathAffinity;
			changed = true;
		}
		if (pathAffinity != other.pathAffinity) {
			pathAffinity = other.pathAffinity;
			changed = true;
		}
		if (pathAffinity != other.pathAffinity) {
			pathAffinity = other.pathAffinity;
			changed = true;
		}

		if (gatewayPortLoadBalancing != other.gatewayPortLoadBalancing) {
			gatewayPortLoadBalancing = other.gatewayPortLoadBalancing;
			changed = true;
		}
		if (gatewayPortFailover != other.gatewayPortFailover) {
			gatewayPortFailover = other.gatewayPortFailover;
			changed = true;
		}
		if (storagePortLoadBalancing != other.storagePortLoadBalancing) {
			storagePortLoadBalancing = other.storagePortLoadBalancing;
			changed = true;
		}
		if (storagePortFailover != other.storagePortFailover) {
			storagePortFailover = other.storagePortFailover;
			changed = true;
		}
		// The set is compared by size and then containment, so order does not matter.
		if (targetWwpns.size() != other.targetWwpns.size()
			|| !targetWwpns.containsAll(other.targetWwpns)) {
			targetWwpns = other.targetWwpns;
			changed = true;
		}

		return changed;
	}


	/**
	 * Reads the value as packed 8-byte WWPNs. Reading stops at the first chunk of zero bytes
	 * (padding) and at a trailing part shorter than 8 bytes.
	 */
	private ArrayList buildTargetWwpns(byte[] targetsVals)
	{
		// Example: 20 input bytes give two 8-byte chunks, and the last 4 bytes are never read. If
		// the second chunk is all zero, only the first WWPN is kept.
		ArrayList targetWwpns = new ArrayList();
		int curIndex = 0;
		byte[] tgtBytes;
		int total;
		while (targetsVals.length - curIndex >= 8) {
			tgtBytes = new byte[8];
			total = 0;
			for (int i = 0; i < 8; i++) {
				tgtBytes[i] = targetsVals[curIndex++];
				// OR-ing the bytes leaves total at zero only when all eight bytes are zero.
				total |= tgtBytes[i];
			}
			if (total == 0)
				break; //bail out and return any successfully retrieved
			// Each chunk gets its own fresh array, so no AddressId shares bytes with another.
			targetWwpns.add(new AddressId(tgtBytes));
		}
		return targetWwpns;
	}


	protected String getGroupName()
	{
		return GROUP_NAME;
	}


	protected String[] getIndexAttrs()
	{
		return INDEX_ATTRS;
	}


	protected String[] getRwAttrs()
	{
		return RW_PROPS;
	}


}
