/*
 * Publishes the result of HubSettingsService.retrieveSettings() as a Spring bean, marked with the
 * RefreshOnProcessingRestart scope annotation; the service is injected by type.
 */
package com.selvovo.hub.settings;

import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HubSettingsConfiguration {

	@Bean
	@RefreshOnProcessingRestart
	public HubSettings hubSettings(HubSettingsService settingsService) {
		return settingsService.retrieveSettings();
	}

}
