package com.renlara.subnet;

import com.renlara.mo.AddressId;
import com.renlara.mo.MoException;
import com.renlara.subnet.mo.McastMgr;
import com.renlara.subnet.mo.PartitionsMgr;
import com.renlara.subnet.mo.RouteMgr;
import com.renlara.subnet.mo.ServicesMgr;
import com.renlara.subnet.mo.SubnetEventListener;
import com.renlara.subnet.mo.SubnetManager;
import com.galtetix.lib.snmp.SnmpException;

import java.util.Collection;
import java.util.Map;

/**
 * The fabric of a chassis: its subnets (one subnet manager per subnet prefix) and the partitions,
 * multicast groups, services and routes of those subnets.
 */
public interface FabricManager {

	/** Shows the subnets view, or brings it to the front when it is already shown. */
	public void showSubnetView();

	/**
	 * True while the subnets view is shown.
	 */
	public boolean isViewVisible();

	/** The object to synchronize on while using or changing the subnets */
	public Object getLockObj();

	/** The known subnets (SubnetManager) */
	public Collection getSubnets();

	/** Removes a subnet and waits until the chassis has removed it. */
	public void removeSubnet(SubnetManager subnet) throws MoException;

	/**
	 * True once the chassis no longer has the subnet's entry. removeSubnet polls this once a
	 * second.
	 */
	public boolean isSubnetRemovalCompleted(SubnetManager subnet);

	/** Adds a subnet and waits until its manager has started discovering; smKey may be null. */
	public void addSubnet(AddressId subnetPrefix, int priority, AddressId smKey, int lmc) throws MoException;

	/**
	 * True once the manager of the subnet with this prefix has left the discovering state.
	 * addSubnet polls this.
	 */
	public boolean isSubnetDiscovered(AddressId subnetPrefix) throws MoException, SnmpException;

	/**
	 * Sets the subnet's properties given in props (Integer values): "priority", "response timeout",
	 * "sweep interval", "master poll interval", "master poll retries", "max active sms", "lmc".
	 */
	public void editSubnet(SubnetManager subnet, Map props) throws MoException;

	/**
	 * Sets the subnet's database synchronization properties given in props: "enable DB Sync"
	 * (Boolean), and as Integer "max bkup SMs", "session timeout", "poll interval", "cold sync timeout",
	 * "cold sync limit", "cold sync limit period", "new session delay", "resync interval".
	 */
	public void editSubnetDbSync(SubnetManager subnet, Map props) throws MoException;

	/**
	 * Within one refresh, listeners hear of subnets added, then removed, then changed.
	 */
	public void addSubnetEventListener(SubnetEventListener listener);

	/**
	 * Does nothing for a listener that is not registered.
	 */
	public void removeSubnetEventListener(SubnetEventListener listener);

	/**
	 * These return the managers of the fabric's multicast groups, partitions, services and routes.
	 */
	public McastMgr getMcastMgr();

	public PartitionsMgr getPartitionsMgr();

	public ServicesMgr getServicesMgr();

	public RouteMgr getRouteMgr();

	/** Reads the subnets and their partitions, multicast groups and services again. */
	public void refreshAll() throws MoException;

	/** Empties the caches, reporting the subnets and partitions as removed. */
	public void clearAll();
}
