/*
 * Declares a Spring bean that ties the type id below and the display name "User Count Settings" to
 * the UserCountSettings class.
 */
package com.selvovo.internal.hub.person.settings;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.person.settings.UserCountSettings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Provides a bean for configuration.
 */
@Configuration
public class UserCountSettingsConfigurationTypeConfiguration {
    /*
     * this needs to be unique as an identifier
     */
    @SuppressWarnings("checkstyle:linelength")
    private static final String USER_COUNT_SETTINGS_TYPE_ID = "com.selvovo.hub.user.count.settings";

    @Bean
    public ConfigurationType userCountSettingsConfigurationType() {
        // A different id here gives this configuration type a different identifier for everything
        // that reads the bean.
        return ConfigurationType.create(USER_COUNT_SETTINGS_TYPE_ID, "User Count Settings", UserCountSettings.class);
    }
}
