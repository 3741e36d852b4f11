/*
 * Builds the SQL text for each storage operation on the INTEGRATION_DIAGRAM table, one method per
 * statement, using positional ? parameters. The column order in these strings fixes the indexes
 * the storage service binds and reads.
 */
package com.selvovo.internal.hub.integration.diagram.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class SqlIntegrationDiagramStorageStatements extends DefaultSqlStatements {
	static final String TABLE_NAME = "INTEGRATION_DIAGRAM";

	public String select() {
		return "SELECT ID, X, Y FROM " + TABLE_NAME + " WHERE ID = ?";
	}

	public String selectAll() {
		return "SELECT ID, X, Y FROM " + TABLE_NAME;
	}

	public String update() {
		return "UPDATE " + TABLE_NAME + " SET X = ?, Y = ? WHERE ID = ?";
	}

	public String insert() {
		return "INSERT INTO " + TABLE_NAME + " (ID, X, Y) VALUES (?, ?, ?)";
	}

	public String delete() {
		return "DELETE FROM " + TABLE_NAME + " WHERE ID = ?";
	}

	public String deleteAll() {
		return "DELETE FROM " + TABLE_NAME;
	}
}
