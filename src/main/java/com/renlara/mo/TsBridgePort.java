package com.renlara.mo;

import com.galtetix.lib.util.StringUtil;

/**
 * A port of a bridge group: an Ethernet port with its VLAN tag (-1 untagged), or an InfiniBand port
 * with its 2-byte P_Key (null on an Ethernet port).
 */
public class TsBridgePort {

	private InterfacePortId portId;
	private int vlanTag;
	private byte[] ibPkey;

	public TsBridgePort(InterfacePortId portId, int vlanTag, byte[] ibPkey) {
		this.portId = portId;
		this.vlanTag = vlanTag;
		this.ibPkey = ibPkey;
	}

	public InterfacePortId getPortId() {
		return portId;
	}

	public int getVlanTag() {
		return vlanTag;
	}

	public byte[] getIbPkey() {
		return ibPkey;
	}

	/** e.g. "3/3, VLAN 20", "3/3, untagged" or "15/1, P_Key ff:ff" */
	public String toString() {
		String port = portId.toString();
		// The P_Key is checked first, so a port holding both a P_Key and a VLAN tag prints as
		// InfiniBand.
		if (ibPkey != null)
			return port + ", P_Key " + StringUtil.toHexString(ibPkey, ":");
		// Only -1 reads as untagged; any other value, even 0, prints as a VLAN.
		return port + (vlanTag == -1 ? ", untagged" : ", VLAN " + vlanTag);
	}
}
