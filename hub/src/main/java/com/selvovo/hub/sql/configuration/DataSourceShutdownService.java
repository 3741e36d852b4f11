/*
 * Closes the external-persistence connection pool and then stops the database driver class loader
 * manager, so the driver can be released after the pool is gone. The close happens only when the
 * injected DataSource reports that it wraps a HikariDataSource; the manager is stopped in every
 * case.
 */
package com.selvovo.hub.sql.configuration;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.ExternalPersistence;
import com.selvovo.internal.hub.sql.configuration.DatabaseDriverClassLoaderManager;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class DataSourceShutdownService {

	/**
	 * Injected with the ExternalPersistence qualifier; it may be a wrapper, which is why
	 * extractDataSource unwraps it before closing.
	 */
	private final DataSource dataSource;
	private final DatabaseDriverClassLoaderManager databaseDriverClassLoaderManager;

	DataSourceShutdownService(@ExternalPersistence DataSource dataSource,
			DatabaseDriverClassLoaderManager databaseDriverClassLoaderManager) {
		this.dataSource = dataSource;
		this.databaseDriverClassLoaderManager = databaseDriverClassLoaderManager;
	}

	public void shutdown() {
		try {
			extractDataSource().ifPresent(HikariDataSource::close);
		} finally {
			// Runs in finally, so the driver class loader manager is stopped even when closing the
			// pool throws.
			databaseDriverClassLoaderManager.stop();
		}
	}

	private Optional<HikariDataSource> extractDataSource() {
		// isWrapperFor and unwrap both declare SQLException, so each goes through
		// CheckedExecutor.call; a non-Hikari source yields an empty Optional and nothing is
		// closed.
		return Optional
				.of(dataSource)
				.filter(dataSource -> CheckedExecutor.call(() -> dataSource.isWrapperFor(HikariDataSource.class)))
				.map(dataSource -> CheckedExecutor.call(() -> dataSource.unwrap(HikariDataSource.class)));
	}

}
