package com.galtetix.dm;

/**
 * Device specific properties shown in a panel the device manager hands to the device.
 */
public interface DevicePropertiesIf {
}
