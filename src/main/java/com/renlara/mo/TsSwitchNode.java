package com.renlara.mo;

import java.net.InetAddress;
import java.util.Collection;

/**
 * A managed switch chassis shown as one node: its external ports are the chassis ports, and the
 * switch chips and adapters inside it are its internal nodes.
 */
public interface TsSwitchNode extends IbNode {

	/** The management address of the chassis */
	public InetAddress getDeviceAddress();

	/**
	 * The chassis name, paired with the management address from getDeviceAddress.
	 */
	public String getDeviceName();

	/** The nodes (IbNode) inside the chassis */
	public Collection getInternalNodes();
}
