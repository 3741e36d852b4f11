/*
 * Publishes the migration process type as a Spring bean, so the context holds the same ProcessType
 * constant that the process uses.
 */
package com.selvovo.internal.hub.configuration.delta.migration.process;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigurationDeltaMigrationProcessTypeConfiguration {
    @Bean
    public ProcessType configurationDeltaMigrationProcessType() {
        return ConfigurationDeltaMigrationProcess.TYPE;
    }
}
