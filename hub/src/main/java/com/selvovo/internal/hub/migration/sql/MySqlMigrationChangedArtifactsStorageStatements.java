/*
 * Gives MySQL data sources their own paging clause for the changed-artifacts listing.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class MySqlMigrationChangedArtifactsStorageStatements extends DefaultSqlMigrationChangedArtifactsStorageStatements {
	MySqlMigrationChangedArtifactsStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String list(int offset, int pageSize) {
		// MySQL puts LIMIT before OFFSET; offset 20 and pageSize 10 append LIMIT 10 OFFSET 20.
		return selectAll() + " LIMIT " + pageSize + " OFFSET " + offset;
	}

}
