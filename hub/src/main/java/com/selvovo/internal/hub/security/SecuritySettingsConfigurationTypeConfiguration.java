/*
 * Registers the security settings as a configuration type, with a fixed id, the display label
 * "Security Settings" and SecuritySettings as its element class.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.security.settings.SecuritySettings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecuritySettingsConfigurationTypeConfiguration {

    private static final String SECURITY_SETTINGS_ID = "com.selvovo.services.securitySettings";

    @Bean
    public ConfigurationType securitySettingsConfigurationType() {
        return ConfigurationType.create(SECURITY_SETTINGS_ID, "Security Settings", SecuritySettings.class);
    }
}
