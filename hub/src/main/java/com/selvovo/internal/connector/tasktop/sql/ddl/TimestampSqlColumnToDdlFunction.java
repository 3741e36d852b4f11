/*
 * Renders a column's SQL type as the fixed keyword TIMESTAMP, ignoring the column's size and
 * scale.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class TimestampSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		return "TIMESTAMP";
	}

}
