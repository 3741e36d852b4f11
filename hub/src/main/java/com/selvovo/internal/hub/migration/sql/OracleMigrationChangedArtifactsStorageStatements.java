/*
 * Adapts the changed-artifacts listing to Oracle data sources by delegating paging to
 * OraclePaginationStrategy instead of the inherited OFFSET/FETCH clause; the other statements are
 * inherited unchanged.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

class OracleMigrationChangedArtifactsStorageStatements extends DefaultSqlMigrationChangedArtifactsStorageStatements {
	OracleMigrationChangedArtifactsStorageStatements() {
		super(DataSourceMatchers.oracle());
	}

	@Override
	public String list(int offset, int pageSize) {
		return new OraclePaginationStrategy().paginatedQuery(selectAll(), offset, pageSize);
	}
}
