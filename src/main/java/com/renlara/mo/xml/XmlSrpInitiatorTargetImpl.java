/*
 * Models one initiator-target row of the table named by GROUP_NAME, built from raw byte values
 * that the constructor decodes into a status object, an active flag, a gateway and two port id
 * arrays. Reads go through the getters or through getProperty by attribute name. Writes go through
 * setProperties, which turns a map into set blocks with the inherited createSetBlocks, hands them
 * to the manager and then asks it to refresh. updateSettings copies values from another instance
 * into this one and reports whether any of them differed, so this object can be updated in place.
 */
package com.renlara.mo.xml;

import com.renlara.mo.InterfacePortId;
import com.renlara.mo.MoException;
import com.renlara.mo.SrpFcGateway;
import com.renlara.mo.SrpInitiator;
import com.renlara.mo.SrpInitiatorTarget;
import com.renlara.mo.SrpMoStatus;
import com.renlara.mo.SrpTarget;
import com.renlara.mo.impl.SnmpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XmlSrpInitiatorTargetImpl extends XmlSrpMoImpl
	implements SrpInitiatorTarget
{

	private final static String GROUP_NAME = "tsSrpItTable";
	/**
	 * Key attributes in this order; getProperty answers them from the initiator GUID, the
	 * initiator extension and the target WWPN.
	 */
	private final static String[] INDEX_ATTRS =
		new String[] {"tsSrpItGuid", "tsSrpItExtension", "tsSrpItTargetWwpn",}
		;
	private final static String ROW_STATUS_PROP = "tsSrpItRowStatus";
	/**
	 * Returned by getRwAttrs; getProperty answers all three, with tsSrpItAction boxed as an
	 * Integer.
	 */
	private final static String[] RW_PROPS =
		new String[] {
			"tsSrpItDescription",
			"tsSrpItGatewayPortMaskPolicy",
			"tsSrpItAction"
		};


	private SrpInitiator initiator;
	private SrpTarget target;
	private SrpFcGateway gateway;
	private String description;
	private byte[] accessVals;
	private SrpMoStatus status;
	/**
	 * Derived from the same raw status bytes as status; updateSettings replaces both together so
	 * they stay in step.
	 */
	private boolean active;
    private int action;
    private int actionResult;
	private InterfacePortId[] portMask;
	private InterfacePortId[] physicalAccess;

	public XmlSrpInitiatorTargetImpl(
		XmlSrpManagerImpl manager,
		SrpInitiator initiator,
		SrpTarget target,
		String description,
		byte[] portMaskVal,
		byte[] statusVal,
		byte[] physAccessVal,
		int action,
		int result)
	{
		super(manager);
		this.initiator = initiator;
		this.target = target;
		this.description = description;
		this.action = action;
		this.actionResult = result;
		status = new SrpMoStatus(statusVal);
		active = SrpMoStatus.determineActive(statusVal);
		// Must follow the status assignment above, because the gateway is taken from the decoded
		// status.
		gateway = new XmlSrpFcGatewayImpl(status.getGateway());
		portMask = SnmpUtil.toPortIds(portMaskVal);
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


	public SrpMoStatus getStatus()
	{
		return status;
	}


	public boolean isActive()
	{
		return active;
	}


	public SrpFcGateway getGateway()
	{
		return gateway;
	}


    public int getCurrentAction()
    {
        return action;
    }


    public int getCurrentResult()
    {
        return actionResult;
    }


	public String toString()
	{
		// Initiator text, a dash, then target text; both references must be non-null.
		return initiator.toString() + "-" + target.toString();
	}


	/**
	 * Matches exact attribute names, so a null propName throws NullPointerException and an unknown
	 * name yields null.
	 */
	public Object getProperty(String propName)
	{
		if (propName.equals("tsSrpItGuid")) {
			return initiator.getGuid();
		} else if (propName.equals("tsSrpItExtension")) {
			return initiator.getExtension();
		} else if (propName.equals("tsSrpItTargetWwpn")) {
			return target.getWwpn();
		} else if (propName.equals("tsSrpItDescription")) {
			return description;
		} else if (propName.equals("tsSrpItGatewayPortMaskPolicy")) {
			return portMask;
		} else if (propName.equals("tsSrpItAction")) {
			return new Integer(action);
		} else {
			return null;
		}
	}



	public void setProperties(Map props) throws MoException
	{
		List setBlks = createSetBlocks(props);
		XmlSrpManagerImpl mgr = getManager();
		// Refresh is requested only after processSets returns; an exception from processSets skips
		// the refresh.
		mgr.processSets(setBlks);
		mgr.refreshAsNecessary();
	}



	public List createRemoveRequests()
	{
		// One set block that sets the row status to "destroy", returned in a list of size one.
		TsSetBlock setBlk = createSetBlock();
		setBlk.addFieldValue(ROW_STATUS_PROP, "destroy");
		ArrayList reqs = new ArrayList(1);
		reqs.add(setBlk);
		return reqs;
	}


	/**
	 * Description is compared with equals on this object's value, so it must be non-null here.
	 * Port arrays are compared by length, then element by element, stopping at the first mismatch;
	 * on any difference the whole array reference from latest is taken. Example: [a, b] against
	 * [a, c] differs at index 1, so portMask becomes latest's array.
	 */
	protected boolean updateSettings(XmlSrpInitiatorTargetImpl latest)
	{
		boolean changed = false;
		boolean portMaskChanged = false;
		boolean physAccessChanged = false;

		if (!description.equals(latest.description)) {
			description = latest.description;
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

		// active and gateway are derived from status, so they are copied only with it and are not
		// compared on their own.
		if (!status.equals(latest.status)) {
			status = latest.status;
			active = latest.active;
			gateway = latest.gateway;
			changed = true;
		}

        // Action and its result are plain ints and are compared directly.
        if (this.action != latest.action) {
            action = latest.action;
            changed = true;
        }

        if (this.actionResult != latest.actionResult) {
            actionResult = latest.actionResult;
            changed = true;
        }

		return changed;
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
