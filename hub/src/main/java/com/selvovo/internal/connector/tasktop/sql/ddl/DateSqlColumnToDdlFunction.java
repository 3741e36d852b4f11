/*
 * Renders any column's type as DATE regardless of size; the base class appends NOT NULL for
 * non-nullable columns.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class DateSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		return "DATE";
	}
}
