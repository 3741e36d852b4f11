/*
 * SQL Server version of the ARTIFACT_STATE statements, changing paged listing and the target named
 * in deletes.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.sqlserver.SqlServerPaginationStatements;

import java.util.Optional;

public class SqlServerArtifactStorageStatements extends DefaultSqlArtifactStorageStatements {

	public SqlServerArtifactStorageStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	@Override
	public String list(int offset, int pageSize) {
		// The join to ARTIFACT_REFERENCE lets the integration id filter the state rows;
		// ARTIFACT_HANDLE_KEY is passed to the pagination helper as its key column list, together
		// with the offset and page size.
		String fromClause = SqlArtifactStorageStatements.TABLE_NAME + " INNER JOIN " + "ARTIFACT_REFERENCE B ON "
				+ SqlArtifactStorageStatements.TABLE_NAME + ".ARTIFACT_REFERENCE_ID = B.ID";
		String whereClause = " WHERE B.INTEGRATION_ID = ? ";
		return new SqlServerPaginationStatements().selectWithPagination(fromClause, Optional.empty(), LIST_COLUMNS,
				ImmutableList.of("ARTIFACT_HANDLE_KEY"), whereClause, offset, pageSize, false);
	}

	@Override
	protected String deleteTableParameter(String tableAlias) {
		return tableAlias;
	}
}
