/*
 * Renders any column's type as VARCHAR (5), ignoring its size; the base class adds NOT NULL when
 * needed.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class BooleanVarcharSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		return "VARCHAR (5)";
	}

}
