package com.selvovo.hub.settings;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;

/**
 * Handles persistence and retrieval of the HubSettings configuration
 */
public interface HubSettingsService extends OptionsProvider {

	/**
	 * Update the hub settings configuration
	 * 
	 * @param settings
	 * @throws ConfigurationUnavailableException
	 */
	public void updateSettings(HubSettings settings) throws ConfigurationUnavailableException;

	/**
	 * Retrieve the configuration of the settings.
	 */
	HubSettings retrieveSettings();

	/**
	 * Retrieve the default settings for this installation.
	 */
	HubSettings retrieveDefaultSettings();
}
