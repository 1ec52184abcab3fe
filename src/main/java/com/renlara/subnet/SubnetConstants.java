package com.renlara.subnet;

/**
 * Constants shared by the subnet manager classes.
 */
public class SubnetConstants {

	/** The instance of the subnet manager's scalars, such as the smNetPartitionConfig group */
	public static final int[] SNMP_GLOBAL_INDEX = { 0 };

	/**
	 * The constructor is private, so the class is never instantiated.
	 */
	private SubnetConstants() {
	}
}
