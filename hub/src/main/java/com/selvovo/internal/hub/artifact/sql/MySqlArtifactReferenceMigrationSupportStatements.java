/*
 * MySQL versions of the migration flag updates: prepare sets MIGRATING from 0 to 1 and cleanup
 * sets it from 1 to 0 for one integration, each capped at pageSize rows by LIMIT.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlArtifactReferenceMigrationSupportStatements
		extends DefaultSqlArtifactReferenceMigrationSupportStatements {
	public MySqlArtifactReferenceMigrationSupportStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String prepare(int pageSize) {
		return "UPDATE ARTIFACT_REFERENCE SET MIGRATING = 1 WHERE INTEGRATION_ID = ? AND MIGRATING = 0 LIMIT "
				+ pageSize;
	}

	@Override
	public String cleanup(int pageSize) {
		return "UPDATE ARTIFACT_REFERENCE SET MIGRATING = 0 WHERE INTEGRATION_ID = ? AND MIGRATING = 1 LIMIT "
				+ pageSize;
	}

}
