/*
 * Supplies the SQL for the pause-state table, which has a single STATE column and no key.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
class SqlMigrationPauseStateStorageStatements extends DefaultSqlStatements
		implements MigrationStateStorageSupport.MigrationStateSupportStatements {

	static final String TABLE_NAME = "MIGRATION_PAUSE_STATE";

	@Override
	public String select() {
		return "SELECT STATE FROM " + TABLE_NAME;
	}

	@Override
	public String update() {
		return "UPDATE " + TABLE_NAME + " SET STATE = ?";
	}

	@Override
	public String insert() {
		return "INSERT INTO " + TABLE_NAME + " (STATE) VALUES (?)";
	}

	/**
	 * None of these statements has a WHERE clause, so update and delete touch every row and select
	 * returns all rows. delete is outside the support interface and is called directly by the
	 * pause service.
	 */
	public String delete() {
		return "DELETE FROM " + TABLE_NAME;
	}

}
