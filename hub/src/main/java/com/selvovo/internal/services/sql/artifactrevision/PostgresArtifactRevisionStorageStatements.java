/*
 * PostgreSQL dialect with a native upsert.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class PostgresArtifactRevisionStorageStatements extends DefaultSqlArtifactRevisionStorageStatements {
	public PostgresArtifactRevisionStorageStatements() {
		super(DataSourceMatchers.postgres());
	}

	@Override
	public Optional<String> upsert() {
		// ON CONFLICT (ARTIFACT_REFERENCE_ID) needs a unique constraint or index on that column.
		// Five parameters are bound as in the MySQL form.
		return Optional.of(
				"INSERT INTO ARTIFACT_REVISION (REVISION, ARTIFACT_REFERENCE_ID, CHANGE_DETECTION_IDENTIFIER) VALUES (?, ?, ?) "
						+ " ON CONFLICT (ARTIFACT_REFERENCE_ID) DO UPDATE SET REVISION = ?, "
						+ " CHANGE_DETECTION_IDENTIFIER = ?");
	}
}
