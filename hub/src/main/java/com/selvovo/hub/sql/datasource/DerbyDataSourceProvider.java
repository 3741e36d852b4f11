/*
 * Builds an embedded Derby DataSource for the configured database name, with Derby told to create
 * the database if it is absent. It then passes that source through the injected
 * DelegatingDataSourceFactory and returns the result. The constructor validates the name and calls
 * checkDerbySystemHome before storing the factory, so a failing check stops construction.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.internal.hub.sql.datasource.DerbyState;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
@RefreshOnApplicationRestart
public class DerbyDataSourceProvider implements Provider<DataSource> {
	private final String databaseName;
	private final DelegatingDataSourceFactory dataSourceFactory;

	@Inject
	public DerbyDataSourceProvider(DataSourceConfiguration configuration,
			DelegatingDataSourceFactory dataSourceFactory,
			DerbyState derbyState) {
		this(checkNotNull(configuration, "Must provide a configuration").getDatabaseName(), dataSourceFactory,
				derbyState);
	}

	DerbyDataSourceProvider(String databaseName, DelegatingDataSourceFactory dataSourceFactory,
			DerbyState derbyState) {
		this.databaseName = checkNotNull(databaseName, "Must provide a derby databaseName");
		checkArgument(!databaseName.isEmpty(), "databaseName must not be empty");
		// Runs before dataSourceFactory is null-checked, so the system-home check happens even
		// when the factory argument is null.
		derbyState.checkDerbySystemHome();
		this.dataSourceFactory = checkNotNull(dataSourceFactory);
	}

	@Override
	public DataSource get() {
		// A new EmbeddedDataSource is built on every call and nothing is cached, so each caller
		// gets its own wrapped instance.
		return dataSourceFactory.create(createEmbeddedDataSource());
	}

	public EmbeddedDataSource createEmbeddedDataSource() {
		EmbeddedDataSource embeddedDataSource = new EmbeddedDataSource();
		embeddedDataSource.setDatabaseName(databaseName);
		embeddedDataSource.setCreateDatabase("create");
		return embeddedDataSource;
	}

	String getDatabaseName() {
		return databaseName;
	}
}
