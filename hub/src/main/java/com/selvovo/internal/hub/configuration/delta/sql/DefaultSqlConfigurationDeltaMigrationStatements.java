/*
 * Supplies the SQL for migrating configuration deltas: counting and selecting rows whose version
 * differs from the current one, and rewriting a row with upgraded delta text.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlConfigurationDeltaMigrationStatements extends DefaultSqlStatements
		implements SqlConfigurationDeltaMigrationStatements {

	@Override
	public String count() {
		// The current version name is spliced into the SQL as a literal rather than bound as a
		// parameter.
		return "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE CONFIGURATION_VERSION <> '" + currentVersion() + "'";
	}

	@Override
	public String select() {
		// The migration service reads this column order by position: 1 is the ID, 2 the version,
		// and 3 and 4 the two delta columns.
		return "SELECT ID, CONFIGURATION_VERSION, SMALL_CONFIGURATION_DELTA, LARGE_CONFIGURATION_DELTA FROM "
				+ TABLE_NAME + " WHERE CONFIGURATION_VERSION <> '" + currentVersion() + "'";
	}

	@Override
	public String update() {
		// Parameters 1 and 2 take the two delta columns and parameter 3 takes the row ID, in the
		// order the migration service binds them.
		return "UPDATE " + TABLE_NAME + " SET CONFIGURATION_VERSION = '" + currentVersion()
				+ "', SMALL_CONFIGURATION_DELTA = ?, LARGE_CONFIGURATION_DELTA = ? WHERE ID = ?";
	}

	String currentVersion() {
		return ConfigurationVersion.VERSION_CURRENT.getVersionName();
	}
}
