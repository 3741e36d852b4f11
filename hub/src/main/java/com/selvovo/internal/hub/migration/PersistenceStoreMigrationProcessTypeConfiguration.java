/*
 * Publishes the persistence store migration ProcessType as a Spring bean, using the same static
 * instance that the process class holds.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PersistenceStoreMigrationProcessTypeConfiguration {
    @Bean
    public ProcessType persistenceStoreMigrationProcessType() {
        return PersistenceStoreMigrationProcess.TYPE;
    }
}
