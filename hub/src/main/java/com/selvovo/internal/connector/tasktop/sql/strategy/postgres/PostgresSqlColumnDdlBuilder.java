/*
 * Swaps in the Postgres DDL functions for BIGINT and CLOB columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.sql.Types;

class PostgresSqlColumnDdlBuilder extends SqlColumnDdlBuilder {
	PostgresSqlColumnDdlBuilder() {
		registerColumnToDdlFunctions();
	}

	private void registerColumnToDdlFunctions() {
		registerColumnToDdlFunction(Types.BIGINT, new PostgresBigintSqlColumnToDdlFunction());
		// CLOB columns arise when PostgresStringFieldToColumnFunction meets an overlong string.
		registerColumnToDdlFunction(Types.CLOB, new PostgresClobSqlColumnToDdlFunction());
	}
}
