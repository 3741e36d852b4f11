/*
 * Holds the SQL for the artifact summary cache table, whose rows point at ARTIFACT_REFERENCE
 * through ARTIFACT_REFERENCE_ID. Reads join to that table to return the stored artifact handle
 * along with the cached summary and field columns.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultSqlArtifactSummaryCacheStorageStatements extends DefaultSqlStatements
		implements SqlArtifactSummaryCacheStorageStatements {

	@Inject
	DefaultSqlArtifactSummaryCacheStorageStatements() {
	}

	DefaultSqlArtifactSummaryCacheStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String select() {
		// Matches on the summary hash and the repository ID, bound in that order.
		return "SELECT B.ARTIFACT_HANDLE, A.SMALL_SUMMARY, A.LARGE_SUMMARY, A.SMALL_VWL_FIELDS, A.LARGE_VWL_FIELDS FROM ARTIFACT_SUMMARY_CACHE A INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID WHERE A.HASH_SUMMARY = ? AND A.REPOSITORY_ID = ?";
	}

	@Override
	public String selectById() {
		return "SELECT B.ARTIFACT_HANDLE, A.SMALL_SUMMARY, A.LARGE_SUMMARY, A.SMALL_VWL_FIELDS, A.LARGE_VWL_FIELDS FROM ARTIFACT_SUMMARY_CACHE A INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	@Override
	public String update() {
		// The reference ID is the last of seven placeholders.
		return "UPDATE ARTIFACT_SUMMARY_CACHE SET SMALL_SUMMARY = ?, LARGE_SUMMARY = ?, HASH_SUMMARY = ?, SMALL_VWL_FIELDS = ?, LARGE_VWL_FIELDS = ?, CREATED_TIME = ? WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	@Override
	public String insert() {
		return "INSERT INTO ARTIFACT_SUMMARY_CACHE (ARTIFACT_REFERENCE_ID, SMALL_SUMMARY, LARGE_SUMMARY, HASH_SUMMARY, SMALL_VWL_FIELDS, LARGE_VWL_FIELDS, REPOSITORY_ID, CREATED_TIME) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public String delete() {
		// Removes one repository's entries created before a cutoff; bind the repository ID, then
		// the cutoff time.
		return "DELETE FROM ARTIFACT_SUMMARY_CACHE WHERE REPOSITORY_ID = ? AND CREATED_TIME < ?";
	}
}
