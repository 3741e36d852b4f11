/*
 * Supplies the four statements this class defines for migrating APPLICATION_ERROR. They are an
 * unordered SELECT of the two content columns, an UPDATE of those columns by ID, a row count, and
 * a delete by ID.
 */
package com.selvovo.internal.hub.error.sql;

import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SqlApplicationErrorStorageMigrationStatements extends DefaultSqlStatements implements SqlStorageServiceMigratorStatements {

	static final String TABLE_NAME = "APPLICATION_ERROR";

	@Override
	public String select() {
		return "SELECT SMALL_ERROR, LARGE_ERROR FROM " + TABLE_NAME;
	}

	@Override
	public String update() {
		return "UPDATE " + TABLE_NAME + " SET SMALL_ERROR = ?, LARGE_ERROR = ? WHERE ID = ?";
	}

	@Override
	public String count() {
		return "SELECT COUNT(*) FROM " + TABLE_NAME;
	}

	@Override
	public Optional<String> delete() {
		// Always present here, so the delete statement is never empty.
		return Optional.of("DELETE FROM " + TABLE_NAME + " WHERE ID = ?");
	}

}
