/*
 * SQL Server versions of the statements that flag and unflag artifact references of one
 * integration during migration.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerArtifactReferenceMigrationSupportStatements extends
		DefaultSqlArtifactReferenceMigrationSupportStatements {

	public SqlServerArtifactReferenceMigrationSupportStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	@Override
	public String prepare(int pageSize) {
		// TOP (n) caps each update at pageSize rows, so with pageSize 500 a call flags at most 500
		// unflagged references of the integration; cleanup clears the flags in the same batches.
		return "UPDATE TOP (" + pageSize + ") ARTIFACT_REFERENCE SET MIGRATING = 1 WHERE INTEGRATION_ID = ? AND MIGRATING = 0";
	}
	@Override
	public String cleanup(int pageSize) {
		return "UPDATE TOP (" + pageSize + ") ARTIFACT_REFERENCE SET MIGRATING = 0 WHERE INTEGRATION_ID = ? AND MIGRATING = 1";
	}

}
