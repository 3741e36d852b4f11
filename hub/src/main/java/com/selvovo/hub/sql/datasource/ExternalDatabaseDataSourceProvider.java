/*
 * Supplies a DataSource when one is available, otherwise an empty Optional.
 */
package com.selvovo.hub.sql.datasource;

import java.util.Optional;

import javax.sql.DataSource;

public interface ExternalDatabaseDataSourceProvider {
	Optional<DataSource> get();
}
