/*
 * Holds the fixed SQL text for MIGRATION_ARTIFACT_HANDLES, where lookups go by the key column
 * MIGRATED_ARTIFACT_HANDLE_KEY. The storage service binds the insert's three placeholders in
 * column order. Delete has no WHERE clause, so it removes every mapping.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
class SqlMigrationArtifactHandlesStorageStatements extends DefaultSqlStatements {

	static final String TABLE_NAME = "MIGRATION_ARTIFACT_HANDLES";

	public String select() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ORIGINAL_ARTIFACT_HANDLE ");
		builder.append("FROM " + TABLE_NAME + " ");
		builder.append("WHERE MIGRATED_ARTIFACT_HANDLE_KEY = ?");

		return builder.toString();
	}

	public String insert() {
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT INTO " + TABLE_NAME + " ");
		builder.append("(MIGRATED_ARTIFACT_HANDLE_KEY, MIGRATED_ARTIFACT_HANDLE, ORIGINAL_ARTIFACT_HANDLE) ");
		builder.append("VALUES (?, ?, ?)");

		return builder.toString();
	}

	public String delete() {
		return "DELETE FROM " + TABLE_NAME;
	}
}
