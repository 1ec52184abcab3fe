package com.renlara.mo.impl;

import com.renlara.mo.IbNode;
import com.renlara.mo.IbPort;

/**
 * A port of a node, read from the smPortTable, with the port at the other end of its link.
 */
public class IbPortImpl implements IbPort {

	private IbNode parentNode;
	private int portNum;
	private int linkState;
	private int linkWidth;
	private IbPort remotePort;

	public IbPortImpl(IbNode parentNode, int portNum, int linkState, int linkWidth) {
		this.parentNode = parentNode;
		this.portNum = portNum;
		this.linkState = linkState;
		this.linkWidth = linkWidth;
	}

	/** The id of a port: its node's id and its number, as "nodeId/port" */
	public static String generateId(IbNode node, int portNum) {
		return node.getNodeId() + "/" + portNum;
	}

	public String getPortId() {
		// Computed on each call from the current parent node, so update, which replaces
		// parentNode, can change this id.
		return generateId(parentNode, portNum);
	}

	public int getPortNum() {
		return portNum;
	}

	public int getLinkState() {
		return linkState;
	}

	public int getLinkWidth() {
		return linkWidth;
	}

	public IbNode getParentNode() {
		return parentNode;
	}

	public IbPort getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(IbPort remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * Takes the values of a newly read port of the same id: node, state, width, and its remote
	 * port, which stays null until the links are read again.
	 */
	public void update(IbPortImpl port) {
		// portNum is not taken over. The ids of both ports are assumed to match already.
		parentNode = port.parentNode;
		linkState = port.linkState;
		linkWidth = port.linkWidth;
		// The remote port is overwritten, even with null, so a link read earlier is dropped until
		// setRemotePort is called again.
		remotePort = port.remotePort;
	}

	public String toString() {
		return getPortId();
	}
}
