package com.renlara.mo;

import java.util.Collection;
import java.util.Map;

/**
 * A logical unit of FC storage, named by its logical id, with the settings the gateways use for
 * its ITLs.
 */
public interface SrpLun {

	/**
	 * Names the LUN; LogicalLunId compares by bytes, unsigned.
	 */
	LogicalLunId getLogicalId();

	boolean isActive();

	/** 1 random access, 2 sequential */
	int getDeviceCategory();

	String getDescription();

	/**
	 * The ITL settings the gateways use for this LUN.
	 */
	int getHiMark();

	int getMaxRetry();

	int getMinIoTimeOut();

	String getVendorId();

	String getProductId();

	String getProductRevision();

	/** Vendor, product and revision */
	String getInquiryData();

	boolean isPathAffinityEnabled();

	boolean isGatewayPortLoadBalancingEnabled();

	boolean isStoragePortLoadBalancingEnabled();

	boolean isGatewayPortFailoverEnabled();

	boolean isStoragePortFailoverEnabled();

	SrpMoStatus getStatus();

	/** AddressId WWPNs of the targets through which the LUN is reached */
	Collection getTargetWwpns();

	/** A value by its MIB column name (tsSrpLu...) */
	Object getProperty(String propName) throws MoException;

	/** Writes the read-write columns, keyed by MIB column name. */
	void setProperties(Map props) throws MoException;
}
