package com.renlara.subnet.mo;

import java.util.EventListener;

/**
 * Told of partitions that appear, disappear or change (their members).
 */
public interface PartitionEventListener extends EventListener {

	/**
	 * Each call carries all the partitions of one kind from a single refresh or clear.
	 */
	public void partitionsAdded(Partition[] partitions);

	public void partitionsRemoved(Partition[] partitions);

	public void partitionsChanged(Partition[] partitions);
}
