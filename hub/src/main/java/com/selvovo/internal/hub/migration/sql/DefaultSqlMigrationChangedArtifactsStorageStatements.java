/*
 * Supplies the SQL text for recording, counting, paging through and clearing artifact reference
 * ids in MIGRATION_CHANGED_ARTIFACTS. Listing joins that table to ARTIFACT_REFERENCE. The
 * no-argument constructor serves injection, and the protected one lets database-specific
 * subclasses pass their own data source matcher while overriding only the paging clause.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

class DefaultSqlMigrationChangedArtifactsStorageStatements extends DefaultSqlStatements
		implements SqlMigrationChangedArtifactsStorageStatements {

	@Inject
	DefaultSqlMigrationChangedArtifactsStorageStatements() {
	}

	protected DefaultSqlMigrationChangedArtifactsStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String selectReferenceIdWhereReferenceId() {
		return "SELECT ARTIFACT_REFERENCE_ID FROM MIGRATION_CHANGED_ARTIFACTS WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	@Override
	public String selectAll() {
		return "SELECT B.INTEGRATION_ID, B.ARTIFACT_HANDLE FROM "
				+ "MIGRATION_CHANGED_ARTIFACTS A "
				+ "INNER JOIN ARTIFACT_REFERENCE B "
				+ "ON A.ARTIFACT_REFERENCE_ID = B.ID "
				+ "ORDER BY A.ARTIFACT_REFERENCE_ID";
	}

	@Override
	public String count() {
		return "SELECT COUNT(*) FROM MIGRATION_CHANGED_ARTIFACTS";
	}

	@Override
	public String list(int offset, int pageSize) {
		// Appends the ANSI OFFSET/FETCH paging form to the ordered join; for offset 20 and
		// pageSize 10 it skips 20 rows and returns the next 10.
		return selectAll() + " OFFSET " + offset + " ROWS FETCH NEXT " + pageSize + " ROWS ONLY";
	}

	@Override
	public String insert() {
		return "INSERT INTO MIGRATION_CHANGED_ARTIFACTS (ARTIFACT_REFERENCE_ID) VALUES (?)";
	}

	@Override
	public String delete() {
		return "DELETE FROM MIGRATION_CHANGED_ARTIFACTS";
	}
}
