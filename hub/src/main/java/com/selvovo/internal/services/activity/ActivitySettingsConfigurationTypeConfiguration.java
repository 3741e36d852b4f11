/*
 * Registers, as a Spring bean, the configuration type that binds a fixed id and the display name
 * "Activity Settings" to the ActivitySettings class.
 */
package com.selvovo.internal.services.activity;

import com.selvovo.hub.activity.ActivitySettings;
import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActivitySettingsConfigurationTypeConfiguration {

	private static final String ACTIVITY_SETTINGS_ID = "com.selvovo.services.activitySettings";

	@Bean
	public ConfigurationType activitySettingsConfigurationType() {
		return ConfigurationType.create(ACTIVITY_SETTINGS_ID, "Activity Settings", ActivitySettings.class);
	}
}
