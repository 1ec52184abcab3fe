package com.renlara.mo.impl;

import com.renlara.mo.IbLink;
import com.renlara.mo.IbPort;

/**
 * A link between two ports. It keeps the state and width its ends had when it was made or last
 * updated (the lesser of the two), so that update can tell a change.
 */
public class IbLinkImpl implements IbLink {

	private IbPort srcPort;
	private IbPort destPort;
	private String linkId;
	private int linkState;
	private int linkWidth;

	public IbLinkImpl(IbPort srcPort, IbPort destPort) {
		this.srcPort = srcPort;
		this.destPort = destPort;
		String a = srcPort.getPortId();
		String b = destPort.getPortId();
		// the same id from either end
		linkId = a.compareTo(b) <= 0 ? a + "-" + b : b + "-" + a;
		// The weaker end decides. States 4 and 2 give 2, and widths 4 and 1 give 1.
		linkState = Math.min(srcPort.getLinkState(), destPort.getLinkState());
		linkWidth = Math.min(srcPort.getLinkWidth(), destPort.getLinkWidth());
	}

	public String getLinkId() {
		return linkId;
	}

	public IbPort getSrcPort() {
		return srcPort;
	}

	public IbPort getDestPort() {
		return destPort;
	}

	/**
	 * Takes the ports of a newly read link of the same id; true when the state or width of the
	 * link changed.
	 */
	public boolean update(IbLink link) {
		IbPort src = link.getSrcPort();
		IbPort dest = link.getDestPort();
		int state = Math.min(src.getLinkState(), dest.getLinkState());
		int width = Math.min(src.getLinkWidth(), dest.getLinkWidth());
		// The change is decided against the old values before they are replaced. The ports are
		// taken over even when nothing changed.
		boolean changed = state != linkState || width != linkWidth;
		srcPort = src;
		destPort = dest;
		linkState = state;
		linkWidth = width;
		return changed;
	}

	public String toString() {
		return linkId;
	}
}
