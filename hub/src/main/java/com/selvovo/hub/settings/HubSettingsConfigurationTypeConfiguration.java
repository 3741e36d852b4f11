/*
 * Registers a Spring ConfigurationType bean that ties a fixed type id and the display name "Hub
 * Settings" to the HubSettings class.
 */
package com.selvovo.hub.settings;

import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HubSettingsConfigurationTypeConfiguration {

	/**
	 * Changing this string changes the id under which the settings type is registered.
	 */
	private static final String HUB_SETTINGS_TYPE_ID = "com.selvovo.services.settings";

	@Bean
	public ConfigurationType hubSettingsConfigurationType() {
		return ConfigurationType.create(HUB_SETTINGS_TYPE_ID, "Hub Settings", HubSettings.class);
	}

}
