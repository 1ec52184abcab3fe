package com.renlara.mo.impl;

import com.renlara.mo.AddressId;
import com.renlara.mo.IbSmConfig;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpInt;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpString;
import com.galtetix.lib.snmp.SnmpTimeoutException;
import com.galtetix.lib.snmp.SnmpVar;

import java.net.InetAddress;

/**
 * What a switch chassis tells about itself, read once through the session it is given: its
 * address, model (sysObjectID), chassis GUID (the node GUID of its switch), its subnet manager,
 * and the map of its InfiniBand ports to switch node and port.
 */
public class ChassisNodeInfo {

	static final MibNode SYS_OBJECT_ID = MibNode.get("sysObjectID");
	static final MibNode CHASSIS_GUID = MibNode.get("tsDevBackplaneChassisGuid");
	static final MibNode SM_OPER_STATUS = MibNode.get("smConfigOperStatus");

	/**
	 * The instance index .0 of a scalar. The array is shared and must not be modified.
	 */
	private static final int[] INDEX_0 = { 0 };

	private InetAddress chassAddr;
	private int[] sysObjectId;
	private AddressId guid;
	private IbSmConfig smConfig;
	private SnmpVar[][] portMap;

	public ChassisNodeInfo(SnmpSession session) throws SnmpException {
		chassAddr = session.getAddress();

		SnmpVar id = getScalar(SYS_OBJECT_ID, session);
		// Any answer that is not an OID, including a missing one, becomes an empty array, so
		// callers never get null.
		sysObjectId = id instanceof SnmpOID ? ((SnmpOID) id).getValue() : new int[0];

		SnmpVar g = getScalar(CHASSIS_GUID, session);
		// The GUID is kept only when it is exactly 8 octets. Any other length leaves guid null.
		if (g instanceof SnmpString && ((SnmpString) g).getValue().length == 8)
			guid = new AddressId(((SnmpString) g).getValue());

		// the master row when the chassis manages several subnets and is master of one
		SnmpVar[][] sm = SnmpUtil.getTable(new MibNode[] { SM_OPER_STATUS }, session);
		for (int i = 0; i < sm.length; i++) {
			if (!(sm[i][0] instanceof SnmpInt))
				continue;
			IbSmConfig config = new IbSmConfig(((SnmpInt) sm[i][0]).getValue());
			// The first row with an integer status is kept as a fallback, and the first master row
			// replaces it. For rows (non-master, master, non-master) the second row wins.
			if (smConfig == null || config.isMasterSm())
				smConfig = config;
			if (config.isMasterSm())
				break;
		}

		portMap = SnmpUtil.getTable(new MibNode[] { TsIbTopologyImpl.IFINDEX_PORT_MAP_INDEX,
			TsIbTopologyImpl.IFINDEX_PORT_MAP_GUID, TsIbTopologyImpl.IFINDEX_PORT_MAP_PORT }, session);
	}

	/** The value of node.0; null when the agent has none (it answers with an error) */
	private static SnmpVar getScalar(MibNode node, SnmpSession session) throws SnmpException {
		try {
			return SnmpUtil.getValues(new MibNode[] { node }, INDEX_0, session)[0];
		} catch (SnmpTimeoutException e) {
			// Timeouts and local failures (error code 0) propagate. Only an agent error status
			// turns into null.
			throw e;
		} catch (SnmpException e) {
			if (e.getSnmpErrCode() == 0)
				throw e;
			return null;
		}
	}

	public InetAddress getChassAddr() {
		return chassAddr;
	}

	/** The chassis model, as sysObjectID gives it (empty when unknown) */
	public int[] getSysObjectId() {
		return sysObjectId;
	}

	/** The node GUID of the chassis switch, or null when the chassis gives none */
	public AddressId getGuid() {
		return guid;
	}

	/** The chassis's subnet manager, or null when it runs none */
	public IbSmConfig getSmConfig() {
		return smConfig;
	}

	/**
	 * The rows of tsIbIfIndexToDevPortMapTable: [row][0] ifIndex, [1] switch node GUID, [2] port of
	 * that switch.
	 */
	public SnmpVar[][] getPortMap() {
		return portMap;
	}
}
