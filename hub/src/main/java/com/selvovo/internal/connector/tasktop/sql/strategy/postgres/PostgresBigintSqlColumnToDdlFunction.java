/*
 * Chooses the Postgres integer type written into DDL for BIGINT columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.ddl.BigintSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

class PostgresBigintSqlColumnToDdlFunction extends BigintSqlColumnToDdlFunction {
	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		// Uses the same size cutoff as PostgresColumnToLongFieldFunction, so 10 gives int4 and 11
		// gives int8.
		if (column.getSize() <= 10) {
			return "int4";
		} else {
			return "int8";
		}
	}
}
