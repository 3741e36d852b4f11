/*
 * Registers email settings as a configuration type bean, tying the fixed type id and the display
 * name to the EmailSettings class.
 */
package com.selvovo.internal.hub.notification.settings;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.notification.settings.EmailSettings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EmailSettingsConfigurationTypeConfiguration {

    /**
     * Fixed identifier under which this configuration type is registered.
     */
    private static final String EMAIL_SETTINGS_TYPE_ID = "com.selvovo.services.email.settings";

    @Bean
    public ConfigurationType emailSettingsConfigurationType() {
        return ConfigurationType.create(EMAIL_SETTINGS_TYPE_ID, "Email Settings", EmailSettings.class);
    }
}
