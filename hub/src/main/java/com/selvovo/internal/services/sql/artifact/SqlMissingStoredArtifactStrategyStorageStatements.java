/*
 * Builds the SQL strings for the MISSING_ARTIFACT_STRATEGY table, whose rows hold only an artifact
 * reference id. The delete and count statements share one WHERE clause that finds rows through
 * ARTIFACT_REFERENCE by integration id and artifact handle key.
 */
package com.selvovo.internal.services.sql.artifact;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class SqlMissingStoredArtifactStrategyStorageStatements extends DefaultSqlStatements {

	static final String TABLE_NAME = "MISSING_ARTIFACT_STRATEGY";

	/**
	 * Takes one placeholder, the artifact reference id.
	 */
	public String insert() {
		return new StringBuilder()
				.append("INSERT INTO ").append(TABLE_NAME)
				.append(" (ARTIFACT_REFERENCE_ID)")
				.append(" VALUES (?)")
				.toString();
	}

	public String delete() {
		return new StringBuilder()
				.append("DELETE FROM ").append(TABLE_NAME)
				.append(subqueryToLocateCorrespondingMissingStoredArtifactStrategyEntryFilteredByIntegrationIdAndHandleKey())
				.toString();
	}

	public String count() {
		return new StringBuilder()
				.append("SELECT COUNT(*) FROM ").append(TABLE_NAME)
				.append(subqueryToLocateCorrespondingMissingStoredArtifactStrategyEntryFilteredByIntegrationIdAndHandleKey())
				.toString();
	}

	/**
	 * Binds two placeholders in order: the integration id first, then the artifact handle key. The
	 * leading space keeps the clause separate from the table name appended before it.
	 */
	private String subqueryToLocateCorrespondingMissingStoredArtifactStrategyEntryFilteredByIntegrationIdAndHandleKey() {
		return new StringBuilder()
				.append(" WHERE ARTIFACT_REFERENCE_ID IN (")
				.append("SELECT ID FROM ")
				.append("ARTIFACT_REFERENCE")
				.append(" WHERE ")
				.append("ARTIFACT_REFERENCE")
				.append(".").append("INTEGRATION_ID").append(" = ?")
				.append(" AND ")
				.append("ARTIFACT_REFERENCE")
				.append(".")
				.append("ARTIFACT_HANDLE_KEY").append(" = ?")
				.append(")")
				.toString();
	}

}
