package com.selvovo.hub.configuration;

/**
 * Listener to be notified when configuration changes are applied.
 */
public interface ConfigurationChangeListener {

	/**
	 * Called after configuration changes have been applied.
	 */
	public void configurationChanged();

}
