/*
 * Exposes ConfigurationMigrationProcess.TYPE as a Spring bean, so the context holds this process
 * type among its ProcessType beans.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigurationMigrationProcessTypeConfiguration {
    @Bean
    public ProcessType configurationMigrationProcessType() {
        return ConfigurationMigrationProcess.TYPE;
    }
}
