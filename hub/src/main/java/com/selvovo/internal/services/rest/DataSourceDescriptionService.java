/*
 * Reports the configured database's product name and version, driver name and version, and
 * connection URL by opening one connection and reading its JDBC DatabaseMetaData.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.services.rest.model.RestDataSourceDescription;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class DataSourceDescriptionService {

	private final DataSource dataSource;

	@Inject
	public DataSourceDescriptionService(DataSource dataSource) {
		this.dataSource = Preconditions.checkNotNull(dataSource);
	}

	public RestDataSourceDescription retrieve() {
		// retrieve declares no checked exception, so CheckedExecutor.call is what accepts the
		// lambda that can throw SQLException.
		return CheckedExecutor.call(() -> {
			// All metadata is read while the connection is open; try-with-resources closes it
			// before the description is returned, even on failure.
			try (Connection connection = dataSource.getConnection()) {
				DatabaseMetaData metaData = connection.getMetaData();
				return new RestDataSourceDescription(
						metaData.getDatabaseProductName(),
						metaData.getDatabaseProductVersion(),
						metaData.getDriverName(),
						metaData.getDriverVersion(),
						metaData.getURL()

				);
			}
		});
	}
}
