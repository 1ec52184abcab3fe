package com.galtetix.dm;

/**
 * The picture shown while no device is open.
 */
public class Splash extends PhysicalElement {

	/**
	 * Named after the application, since no device is open while it shows.
	 */
	public String toString() {
		return DeviceManager._AppName;
	}
}
