/*
 * Registers, as a Spring bean, a configuration type that binds the LicenseServerSettings class to
 * a fixed id and a display label.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.license.flexlm.LicenseServerSettings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class LicenseServerConfigurationTypeConfiguration {

    /**
     * Uses the same prefix as the FlexLM feature ids, written out in full rather than built from
     * it.
     */
    private static final String LICENSE_SERVER_ID = "com.selvovo.hub.license.flexlm.licenseServerSettings";

    @Bean
    public ConfigurationType licenseServerSettingsConfigurationType() {
        return ConfigurationType.create(LICENSE_SERVER_ID, "License Server Settings", LicenseServerSettings.class);
    }
}
