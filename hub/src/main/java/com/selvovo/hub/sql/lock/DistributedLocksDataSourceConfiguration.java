/*
 * Picks the data source that backs the distributed-lock tables and wraps it, together with the
 * schema initializer, in a DistributedLocksDataSource. The external provider is asked first. An
 * empty result falls back to an embedded Derby provider, so the external database wins when both
 * are available. Both providers are built here rather than injected. They get an identity
 * delegate, so the lock data source is not passed through the delegating factory that the
 * providers would otherwise be given.
 */
package com.selvovo.hub.sql.lock;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.datasource.CompatibilityDataSourceFactory;
import com.selvovo.hub.sql.datasource.DataSourceConfiguration;
import com.selvovo.hub.sql.datasource.DelegatingDataSourceFactory;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.sql.datasource.ExternalDatabaseDataSourceProvider;
import com.selvovo.hub.sql.datasource.HikariConfigProvider;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.datasource.DefaultExternalDatabaseDataSourceProvider;
import com.selvovo.internal.hub.sql.datasource.DerbyState;
import com.selvovo.internal.hub.sql.datasource.DistributedLocksDataSource;
import com.selvovo.internal.hub.sql.datasource.HikariDataSourceFactory;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DistributedLocksDataSourceConfiguration {

	/**
	 * Returns the data source it is given, unchanged.
	 */
	private final DelegatingDataSourceFactory NOOP_DATASOURCE_DELEGATE = ds -> ds;

	@Bean
	@RefreshOnApplicationRestart
	public DistributedLocksDataSource distributedLocksDataSource(SqlDatabaseInitializer initializer,
			HikariConfigProvider hikariConfig, HikariDataSourceFactory hikariDataSourceFactory,
			CompatibilityDataSourceFactory compatibilityDataSourceFactory, DataSourceConfiguration configuration,
			DerbyState derbyState) {
		// Built per call from the injected pooling and compatibility factories.
		ExternalDatabaseDataSourceProvider externalProvider = nonDelegatingExternalDatabaseDataSourceProvider(
				hikariConfig, hikariDataSourceFactory, compatibilityDataSourceFactory);

		Optional<DataSource> externalDataSource = externalProvider.get();
		// A present Optional ends the choice here, and the Derby provider is never created.
		if (externalDataSource.isPresent()) {
			return new DistributedLocksDataSource(externalDataSource.get(), initializer);
		}

		DerbyDataSourceProvider embeddedProvider = nonDelegatingDerbyDataSourceProvider(configuration, derbyState);
		// Reached only when no external data source was returned.
		return new DistributedLocksDataSource(embeddedProvider.get(), initializer);
	}

	private DerbyDataSourceProvider nonDelegatingDerbyDataSourceProvider(DataSourceConfiguration configuration,
			DerbyState derbyState) {
		return new DerbyDataSourceProvider(configuration, NOOP_DATASOURCE_DELEGATE, derbyState);
	}

	private ExternalDatabaseDataSourceProvider nonDelegatingExternalDatabaseDataSourceProvider(
			HikariConfigProvider hikariConfig, HikariDataSourceFactory hikariDataSourceFactory,
			CompatibilityDataSourceFactory compatibilityDataSourceFactory) {
		return new DefaultExternalDatabaseDataSourceProvider(hikariConfig, hikariDataSourceFactory,
				compatibilityDataSourceFactory, NOOP_DATASOURCE_DELEGATE);
	}

}
