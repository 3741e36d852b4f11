/*
 * Holds the portable SQL for reading, updating and inserting artifact revisions. Subclasses pass a
 * data source matcher and may offer a single-statement upsert.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.util.Optional;

import javax.inject.Inject;

class DefaultSqlArtifactRevisionStorageStatements extends DefaultSqlStatements implements
		SqlArtifactRevisionStorageStatements {

	@Inject
	DefaultSqlArtifactRevisionStorageStatements() {
	}

	DefaultSqlArtifactRevisionStorageStatements(final DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String select() {
		// Joins ARTIFACT_REFERENCE to filter by integration id and handle key, bound in that
		// order; it returns revision and change detection identifier.
		return "SELECT A.REVISION, A.CHANGE_DETECTION_IDENTIFIER FROM ARTIFACT_REVISION A INNER JOIN "
				+ "ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID "
				+ "WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?";
	}

	@Override
	public String update() {
		// Bind order is revision, change detection identifier, then reference id.
		return "UPDATE ARTIFACT_REVISION SET REVISION = ?, CHANGE_DETECTION_IDENTIFIER = ? "
				+ "WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	@Override
	public String insert() {
		// Bind order differs from update: revision, reference id, then change detection
		// identifier.
		return "INSERT INTO ARTIFACT_REVISION (REVISION, ARTIFACT_REFERENCE_ID, CHANGE_DETECTION_IDENTIFIER) VALUES (?, ?, ?)";
	}

	@Override
	public Optional<String> upsert() {
		// Empty means this dialect supplies no upsert statement.
		return Optional.empty();
	}

	protected String deleteTableParameter(String tableAlias) {
		return "";
	}
}
