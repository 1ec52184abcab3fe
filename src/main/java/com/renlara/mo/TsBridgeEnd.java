package com.renlara.mo;

/**
 * A chassis port that can be one end of a bridge group: an Ethernet port or an InfiniBand port.
 * Its text is "card/port".
 */
public class TsBridgeEnd {

	private InterfacePortId portId;

	public TsBridgeEnd(InterfacePortId portId) {
		this.portId = portId;
	}

	public InterfacePortId getPortId() {
		return portId;
	}

	/**
	 * Delegates to InterfacePortId, so a null port ID throws NullPointerException here.
	 */
	public String toString() {
		return portId.toString();
	}
}
