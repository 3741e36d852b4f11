/*
 * Chooses the application's main external-persistence DataSource and logs which one was chosen. It
 * uses the external database when the provider yields one and the embedded Derby source otherwise.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.sql.datasource.ExternalDatabaseDataSourceProvider;
import com.selvovo.hub.transaction.ExternalPersistence;

import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configures the DataSource to use, based on the available/configured backends
 */
@Configuration
public class UnderlyingDataSourceConfiguration {
    private final Logger logger;

    public UnderlyingDataSourceConfiguration() {
        this(LoggerFactory.getLogger(UnderlyingDataSourceConfiguration.class));
    }

    /**
     * Package-private constructor that lets a different logger be supplied; the public constructor
     * passes this class's own logger.
     */
    UnderlyingDataSourceConfiguration(Logger logger) {
        this.logger = logger;
    }

    @Bean
    @ExternalPersistence
    @RefreshOnApplicationRestart
    public DataSource dataSource(DerbyDataSourceProvider embeddedProvider,
            ExternalDatabaseDataSourceProvider externalProvider) {
        // Only one source is built per call, because Derby's get is not called when an external
        // source exists.
        Optional<DataSource> externalDataSource = externalProvider.get();
        if (externalDataSource.isPresent()) {
            logger.info("Using configured external database.");
            return externalDataSource.get();
        } else {
            logger.info("Using embedded Derby database.");
            return embeddedProvider.get();
        }
    }
}
