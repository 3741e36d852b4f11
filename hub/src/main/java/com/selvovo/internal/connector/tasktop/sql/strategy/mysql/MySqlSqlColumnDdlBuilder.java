/*
 * Emits MySQL column DDL: CLOB columns become MEDIUMTEXT up to 2^24 − 1 and LONGTEXT above that,
 * and TIMESTAMP columns become DATETIME.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.sql.Types;

class MySqlSqlColumnDdlBuilder extends SqlColumnDdlBuilder {

	MySqlSqlColumnDdlBuilder() {
		registerColumnToDdlFunctions();
	}

	private void registerColumnToDdlFunctions() {
		registerColumnToDdlFunction(Types.CLOB, new MySqlClobSqlColumnToDdlFunction());
		registerColumnToDdlFunction(Types.TIMESTAMP, new MySqlTimestampSqlColumnToDdlFunction());
	}
}
