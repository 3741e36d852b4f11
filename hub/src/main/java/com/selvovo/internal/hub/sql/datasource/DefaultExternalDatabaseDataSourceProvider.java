/*
 * Builds the pooled DataSource for an external database when a Hikari configuration is present.
 * The configuration becomes a HikariDataSource, which the compatibility factory wraps and the
 * delegating factory then wraps again. With no configuration the result is an empty Optional,
 * which the configurations in this package take as the cue to use embedded Derby.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.datasource.CompatibilityDataSourceFactory;
import com.selvovo.hub.sql.datasource.DelegatingDataSourceFactory;
import com.selvovo.hub.sql.datasource.ExternalDatabaseDataSourceProvider;
import com.selvovo.hub.sql.datasource.HikariConfigProvider;

import java.util.Optional;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Provides the {@link DataSource} to describe the external database, if one exists.
 */
@Component
@Primary
@RefreshOnApplicationRestart
public class DefaultExternalDatabaseDataSourceProvider implements ExternalDatabaseDataSourceProvider {

    private final HikariConfigProvider hikariConfigProvider;
    private final HikariDataSourceFactory hikariDataSourceFactory;
    private final DelegatingDataSourceFactory delegatingDataSourceFactory;
    private final CompatibilityDataSourceFactory compatibilityDataSourceFactory;

    @Inject
    public DefaultExternalDatabaseDataSourceProvider(HikariConfigProvider hikariConfig,
            HikariDataSourceFactory hikariDataSourceFactory,
            CompatibilityDataSourceFactory compatibilityDataSourceFactory,
            DelegatingDataSourceFactory delegatingDataSourceFactory) {
        // checkNotNull rejects a null collaborator here with a NullPointerException, rather than
        // failing later inside get.
        this.hikariConfigProvider = Preconditions.checkNotNull(hikariConfig);
        this.hikariDataSourceFactory = Preconditions.checkNotNull(hikariDataSourceFactory);
        this.compatibilityDataSourceFactory = Preconditions.checkNotNull(compatibilityDataSourceFactory);
        this.delegatingDataSourceFactory = Preconditions.checkNotNull(delegatingDataSourceFactory);
    }

    @Override
    public Optional<DataSource> get() {
        // Nothing is cached, so each call to get with a configuration present builds a new
        // HikariDataSource and wrapper chain.
        if (hikariConfigProvider.get().isPresent()) {
            // The compatibility wrapper sits inside the delegating layers, so those layers receive
            // it as their delegate.
            DataSource hikariDataSource = compatibilityDataSourceFactory
                    .create(hikariDataSourceFactory.createDataSource(hikariConfigProvider.get().get()));
            return Optional.of(delegatingDataSourceFactory.create(hikariDataSource));
        }
        return Optional.empty();
    }
}
