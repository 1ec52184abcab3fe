package com.renlara.mo;

import java.util.EventObject;

/**
 * What an SrpManager reports to its SrpChangeListeners: the objects added, removed or changed, of
 * the one kind the listener method names. The arrays of the other kinds are empty, and a globals
 * event holds no objects.
 */
public class SrpEvent extends EventObject {

	private SrpItl[] itls;
	private SrpTarget[] targets;
	private SrpInitiator[] initiators;
	private SrpLun[] luns;
	private SrpFcGateway[] gateways;
	private SrpInitiatorTarget[] its;

	/**
	 * Private, so events are made only by createEvent and no array is ever null.
	 */
	private SrpEvent(SrpManager source) {
		super(source);
	}

	public static SrpEvent createEvent(SrpManager source, SrpItl[] itls, SrpTarget[] targets,
		SrpInitiator[] initiators, SrpLun[] luns, SrpFcGateway[] gateways) {
		// No initiator-target pairs; getIts() gives an empty array.
		return createEvent(source, itls, targets, initiators, luns, gateways, null);
	}

	public static SrpEvent createEvent(SrpManager source, SrpItl[] itls, SrpTarget[] targets,
		SrpInitiator[] initiators, SrpLun[] luns, SrpFcGateway[] gateways, SrpInitiatorTarget[] its) {
		SrpEvent event = new SrpEvent(source);
		// Null arrays become empty ones, so listeners can loop over any kind without a null check.
		event.itls = itls != null ? itls : new SrpItl[0];
		event.targets = targets != null ? targets : new SrpTarget[0];
		event.initiators = initiators != null ? initiators : new SrpInitiator[0];
		event.luns = luns != null ? luns : new SrpLun[0];
		event.gateways = gateways != null ? gateways : new SrpFcGateway[0];
		event.its = its != null ? its : new SrpInitiatorTarget[0];
		return event;
	}

	public SrpItl[] getItls() {
		// The held arrays are returned, not copies. A listener that changes one changes it for
		// every listener of the event.
		return itls;
	}

	public SrpTarget[] getTargets() {
		return targets;
	}

	public SrpInitiator[] getInitiators() {
		return initiators;
	}

	public SrpLun[] getLuns() {
		return luns;
	}

	public SrpFcGateway[] getGateways() {
		return gateways;
	}

	public SrpInitiatorTarget[] getIts() {
		return its;
	}
}
