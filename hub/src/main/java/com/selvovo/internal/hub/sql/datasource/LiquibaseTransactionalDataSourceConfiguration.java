/*
 * Builds a separate Liquibase-qualified DataSource chain from the same Derby and external
 * providers, but with a factory that returns its input unchanged. As a result, none of the
 * exclusive-access, schema-initializing or read-lock layers of DefaultDelegatingDataSourceFactory
 * are added. The chosen source, external when configured and embedded Derby otherwise, is then
 * wrapped in a TransactionalDataSource.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.datasource.CompatibilityDataSourceFactory;
import com.selvovo.hub.sql.datasource.DataSourceConfiguration;
import com.selvovo.hub.sql.datasource.DelegatingDataSourceFactory;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.sql.datasource.ExternalDatabaseDataSourceProvider;
import com.selvovo.hub.sql.datasource.HikariConfigProvider;
import com.selvovo.hub.sql.datasource.LiquibaseTransactionalDataSource;
import com.selvovo.hub.transaction.TransactionProvider;
import com.selvovo.hub.transaction.TransactionalDataSource;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class LiquibaseTransactionalDataSourceConfiguration {

    /**
     * An identity factory: create(ds) returns ds itself.
     */
    static private final DelegatingDataSourceFactory NOOP_DELEGATING_DATA_SOURCE_FACTORY = (ds) -> ds;

    @Bean
    @LiquibaseTransactionalDataSource
    @RefreshOnApplicationRestart
    public DerbyDataSourceProvider liquibaseDerbyDataSourceProvider(
            DataSourceConfiguration configuration,
            DerbyState derbyState) {
        return new DerbyDataSourceProvider(configuration, NOOP_DELEGATING_DATA_SOURCE_FACTORY, derbyState);
    }

    @Bean
    @LiquibaseTransactionalDataSource
    @RefreshOnApplicationRestart
    public ExternalDatabaseDataSourceProvider liquibaseExternalDatabaseDataSourceProvider(
            HikariConfigProvider hikariConfig,
            HikariDataSourceFactory hikariDataSourceFactory,
            CompatibilityDataSourceFactory compatibilityDataSourceFactory) {
        // With a Hikari configuration present, the result is just the compatibility-wrapped
        // HikariDataSource.
        return new DefaultExternalDatabaseDataSourceProvider(hikariConfig, hikariDataSourceFactory,
                compatibilityDataSourceFactory,
                NOOP_DELEGATING_DATA_SOURCE_FACTORY);
    }

    @Bean
    @LiquibaseTransactionalDataSource
    @RefreshOnApplicationRestart
    public DataSource liquibaseDataSource(
            @LiquibaseTransactionalDataSource DerbyDataSourceProvider embeddedProvider,
            @LiquibaseTransactionalDataSource ExternalDatabaseDataSourceProvider externalProvider) {
        // The external provider is asked first, and the Derby provider is called only when the
        // external one returns empty.
        Optional<DataSource> externalDataSource = externalProvider.get();
        if (externalDataSource.isPresent()) {
            return externalDataSource.get();
        } else {
            return embeddedProvider.get();
        }
    }

    /**
     * Receives the Liquibase-qualified DataSource above, not the main external-persistence one.
     */
    @Bean
    @LiquibaseTransactionalDataSource
    public TransactionalDataSource liquibaseTransactionalDataSource(
            @LiquibaseTransactionalDataSource DataSource dataSource,
            TransactionProvider transactionProvider) {
        return new TransactionalDataSource(dataSource, transactionProvider);
    }
}
