package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

/**
 * MySql interprets TIMESTAMP columns as having a special time zone consideration. To avoid this, we'll declare such
 * columns as DATETIME.
 */
public class MySqlTimestampSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		// The column size is ignored and the type is always DATETIME.
		return "DATETIME";
	}

}
