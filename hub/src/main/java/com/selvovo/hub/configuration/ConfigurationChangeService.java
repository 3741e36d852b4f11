package com.selvovo.hub.configuration;

/**
 * Interface to update listeners with configuration changes and updates.
 */
public interface ConfigurationChangeService  {

	/**
	 * Entry point to announce configuration change.
	 */
	public void configurationChanged();

	/**
	 * Block until configuration signals a {@link #configurationChanged()} event.  Will return immediately if a configuration change 
	 * has never been signaled (e.g. at initial server startup).
	 */
	public void awaitUntilConfigurationChanged();

}
