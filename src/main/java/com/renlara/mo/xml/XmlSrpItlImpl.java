/*
 * Models one initiator-target-LUN row of the table named by GROUP_NAME, following the same pattern
 * as the initiator-target row: decoded status and port arrays, attribute lookup by name, writes
 * sent to the manager as set blocks followed by a refresh, and removal as a single "destroy"
 * block. The constructor forces an inactive status when the LUN policy is unrestricted or the
 * initiator is inactive. getLunPolicy returns the value decoded by
 * AbstractSrpManagerImpl.decodePolicy, while getProperty returns the raw int.
 */
package com.renlara.mo.xml;

import com.renlara.mo.AddressId;
import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpItl;
import com.renlara.mo.SrpLun;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;
import com.renlara.mo.impl.AbstractSrpManagerImpl;
import com.renlara.mo.impl.SnmpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XmlSrpItlImpl extends XmlSrpMoImpl
	implements SrpItl
{
	private final static String GROUP_NAME = "tsSrpItlTable";
	/**
	 * Four key attributes in this order; getProperty answers each from the initiator, the target
	 * or fcLunId.
	 */
	private final static String[] INDEX_ATTRS =
		new String[] {
			"tsSrpItlGuid",
			"tsSrpItlExtension",
			"tsSrpItlTargetWwpn",
			"tsSrpItlFcLunId",
		};
	private final static String ROW_STATUS_PROP = "tsSrpItlRowStatus";
	/**
	 * tsSrpItlLunPolicy is the raw policy int, not the decoded value that getLunPolicy returns.
	 */
	private final static String[] RW_PROPS =
		new String[] {
			"tsSrpItlDescription",
			"tsSrpItlSrpLunId",
			"tsSrpItlGatewayPortMaskPolicy",
			"tsSrpItlLunPolicy",
		};

	/**
	 * Raw policy values as stored in lunPolicy; the value 2 makes the constructor ignore
	 * statusVal.
	 */
	public static final int LUN_POLICY_RESTRICT = 1;
	public static final int LUN_POLICY_UNRESTRICT = 2;

	/**
	 * One shared single-byte zero status, used by every instance the constructor marks inactive.
	 */
	private static final SrpMoStatus STATUS_INACTIVE
		= new SrpMoStatus(new byte[] { 0x00 });

	private SrpInitiator initiator;
	private SrpTarget target;
	private SrpFcGateway gateway;
	private AddressId srpLunId;
	private AddressId fcLunId;
	private SrpLun lun;
	private String description;
	private int lunPolicy;
	private SrpMoStatus status;
	private boolean active;
	private InterfacePortId[] portMask;
	private InterfacePortId[] physicalAccess;

	public XmlSrpItlImpl(
		XmlSrpManagerImpl manager,
		SrpInitiator initiator,
		SrpTarget target,
		AddressId srpLunId,
		AddressId fcLunId,
		SrpLun lun,
		String description,
		byte[] gatewayPortMask,
		int lunPolicy,
		byte[] statusVal,
		byte[] physAccessVal)
	{
		super(manager);
		this.initiator = initiator;
		this.target = target;
		this.srpLunId = srpLunId;
		this.fcLunId = fcLunId;
		this.lun = lun;
		this.description = description;
		this.lunPolicy = lunPolicy;

		// The check short-circuits, so with lunPolicy 2 the initiator is never asked isActive().
		// Example: lunPolicy 1 with an active initiator decodes statusVal; lunPolicy 2 gets
		// STATUS_INACTIVE with active false whatever the status bytes hold.
		if (this.lunPolicy == LUN_POLICY_UNRESTRICT
			|| !initiator.isActive()) {
			status = STATUS_INACTIVE;
			active = false;
		} else {
			status = new SrpMoStatus(statusVal);
			active = SrpMoStatus.determineActive(statusVal);
		}

		// Built from whichever status was chosen above, so a forced-inactive row gets its gateway
		// from STATUS_INACTIVE.
		gateway = new XmlSrpFcGatewayImpl(status.getGateway());
		portMask = SnmpUtil.toPortIds(gatewayPortMask);
		physicalAccess = SnmpUtil.toPortIds(physAccessVal);

	}


	public SrpInitiator getInitiator()
	{
		return initiator;
	}


	public SrpTarget getTarget()
	{
		return target;
	}


	public AddressId getSrpLunId()
	{
		return srpLunId;
	}


	public AddressId getFcLunId()
	{
		return fcLunId;
	}


	public SrpLun getLun()
	{
		return lun;
	}


	public String getDescription()
	{
		return description;
	}


	public InterfacePortId[] getGatewayPortMask()
	{
		return portMask;
	}


	public InterfacePortId[] getPhysicalAccess()
	{
		return physicalAccess;
	}


	public int getLunPolicy()
	{
		// Decodes the stored raw value; the raw form stays in lunPolicy for comparison and for
		// getProperty.
		return AbstractSrpManagerImpl.decodePolicy(lunPolicy);
	}


	public SrpMoStatus getStatus()
	{
		return status;
	}


	public boolean isActive()
	{
		return active;
	}


	public String toString()
	{
		// Initiator and target are joined with a dash, and the SRP LUN id is appended directly
		// after the target text; all three must be non-null.
		return initiator.toString() + "-" + target.toString() + srpLunId.toString();
	}


	public Object getProperty(String propName)
	{
		// tsSrpItlLogicalId is answered from the LUN even though it is in neither INDEX_ATTRS nor
		// RW_PROPS; that branch needs lun to be non-null.
		if (propName.equals("tsSrpItlGuid"))
			return initiator.getGuid();
		else if (propName.equals("tsSrpItlExtension"))
			return initiator.getExtension();
		else if (propName.equals("tsSrpItlTargetWwpn"))
			return target.getWwpn();
		else if (propName.equals("tsSrpItlFcLunId"))
			return fcLunId;
		else if (propName.equals("tsSrpItlLogicalId"))
			return lun.getLogicalId();
		else if (propName.equals("tsSrpItlDescription"))
			return description;
		else if (propName.equals("tsSrpItlSrpLunId"))
			return srpLunId;
		else if (propName.equals("tsSrpItlGatewayPortMaskPolicy"))
			return portMask;
		else if (propName.equals("tsSrpItlLunPolicy"))
			return new Integer(lunPolicy);
		else
			return null;
	}



	public void setProperties(Map props) throws MoException
	{
		List setBlks = createSetBlocks(props);
		// Sets go to the manager first, and the refresh runs only if processSets returns normally.
		XmlSrpManagerImpl mgr = getManager();
		mgr.processSets(setBlks);
		mgr.refreshAsNecessary();
	}


	public List createRemoveRequests()
	{
		// A single block that sets tsSrpItlRowStatus to "destroy".
		TsSetBlock setBlk = createSetBlock();
		setBlk.addFieldValue(ROW_STATUS_PROP, "destroy");
		ArrayList reqs = new ArrayList(1);
		reqs.add(setBlk);
		return reqs;
	}


	/**
	 * initiator, target, fcLunId and lun are not compared or copied; only the values below can
	 * change. srpLunId and description must be non-null for the equals calls. Port arrays are
	 * compared by length, then element-wise, and replaced as a whole on the first difference.
	 */
	protected boolean updateSettings(XmlSrpItlImpl latest)
	{
		boolean changed = false;
		boolean portMaskChanged = false;
		boolean physAccessChanged = false;

		if (!srpLunId.equals(latest.srpLunId)) {
			srpLunId = latest.srpLunId;
			changed = true;
		}
		if (!description.equals(latest.description)) {
			description = latest.description;
			changed = true;
		}

		if (portMask.length == latest.portMask.length) {
			for (int i = 0; i < portMask.length; i++) {
				if (!portMask[i].equals(latest.portMask[i])) {
					portMaskChanged = true;
					break;
				}
			}
		} else
			portMaskChanged = true;
		if (portMaskChanged) {
			portMask = latest.portMask;
			changed = true;
		}
		if (physicalAccess.length == latest.physicalAccess.length) {
			for (int i = 0; i < physicalAccess.length; i++) {
				if (!physicalAccess[i].equals(latest.physicalAccess[i])) {
					physAccessChanged = true;
					break;
				}
			}
		} else
			physAccessChanged = true;
		if (physAccessChanged) {
			physicalAccess = latest.physicalAccess;
			changed = true;
		}

		// The raw ints are compared; latest.status already carries any forced-inactive status from
		// its constructor, so copying status below keeps it consistent with the copied policy.
		if (lunPolicy != latest.lunPolicy) {
			lunPolicy = latest.lunPolicy;
			changed = true;
		}

		// active and gateway follow status and are replaced only when status differs.
		if (!status.equals(latest.status)) {
			status = latest.status;
			active = latest.active;
			gateway = latest.gateway;
			changed = true;
		}

		return changed;
	}

	public SrpFcGateway getGateway()
	{
		return gateway;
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
