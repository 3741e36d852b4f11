/*
 * Supplies the SQL for the migration state table, with every statement pinned to the row whose ID
 * is 1.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
class SqlMigrationStateStorageStatements extends DefaultSqlStatements
		implements MigrationStateStorageSupport.MigrationStateSupportStatements {
	static final String TABLE_NAME = "MIGRATION_STATE";
	/**
	 * The ID is concatenated into the SQL text rather than bound, so select, update and insert all
	 * target ID 1 and only the state column is a parameter.
	 */
	private static final String ID = "1";

	@Override
	public String select() {
		return "SELECT MIGRATION_STATE FROM " + TABLE_NAME + " WHERE ID = " + ID;
	}

	@Override
	public String update() {
		return "UPDATE " + TABLE_NAME + " SET MIGRATION_STATE = ? WHERE ID = " + ID;
	}

	@Override
	public String insert() {
		return "INSERT INTO " + TABLE_NAME + " (ID, MIGRATION_STATE) VALUES (" + ID + ", ?)";
	}

}
