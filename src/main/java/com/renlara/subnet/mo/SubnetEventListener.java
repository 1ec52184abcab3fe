package com.renlara.subnet.mo;

import java.util.EventListener;

/**
 * Told of subnets that appear, disappear or change their values.
 */
public interface SubnetEventListener extends EventListener {

	/**
	 * One call can cover several subnets at once.
	 */
	public void subnetsAdded(SubnetManager[] subnets);

	public void subnetsRemoved(SubnetManager[] subnets);

	public void subnetsChanged(SubnetManager[] subnets);
}
