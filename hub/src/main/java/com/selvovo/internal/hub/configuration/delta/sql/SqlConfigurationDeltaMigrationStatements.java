/*
 * Migration statement contract for the configuration delta table, fixing the table name its
 * implementations build queries against.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlConfigurationDeltaMigrationStatements extends SqlStorageServiceMigratorStatements, SqlStatements {

	static final String TABLE_NAME = "CONFIGURATION_DELTA";
}
