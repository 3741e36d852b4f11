/*
 * Emits TEXT as the Postgres DDL type for every CLOB column.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.ddl.ClobSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class PostgresClobSqlColumnToDdlFunction extends ClobSqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		// The column size is ignored because TEXT takes no declared length.
		return "TEXT";
	}
}
