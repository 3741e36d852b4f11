/*
 * MySQL dialect with a native upsert.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class MySqlArtifactRevisionStorageStatements extends DefaultSqlArtifactRevisionStorageStatements {
	public MySqlArtifactRevisionStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public Optional<String> upsert() {
		// Takes five parameters. The first three follow the insert order, and the last two repeat
		// revision and identifier for the duplicate-key update.
		return Optional.of(
				"INSERT INTO ARTIFACT_REVISION (REVISION, ARTIFACT_REFERENCE_ID, CHANGE_DETECTION_IDENTIFIER) VALUES (?, ?, ?) "
						+ " ON DUPLICATE KEY UPDATE REVISION = ?, CHANGE_DETECTION_IDENTIFIER = ?");
	}

	@Override
	protected String deleteTableParameter(String tableAlias) {
		return tableAlias;
	}
}
