package com.renlara.mo;

/**
 * The configuration of a chassis: whether it has changed since it was last saved, and saving it.
 */
public interface ConfigManager {

	/** true when the running configuration has changed since it was last saved */
	boolean isConfigSaveNecessary() throws MoException;

	/**
	 * Saves the running configuration of the active controller and returns when the chassis has
	 * done it. name is the configuration to save to; null is the startup configuration.
	 */
	void saveConfig(String name) throws MoException;

	/** As saveConfig, on the active and the standby controller. */
	void saveConfigAll(String name) throws MoException;
}
