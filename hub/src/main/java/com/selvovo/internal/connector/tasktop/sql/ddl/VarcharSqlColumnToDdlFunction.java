/*
 * Renders a column's SQL type as VARCHAR with its size.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.text.MessageFormat;

public class VarcharSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		// The "#" pattern stops MessageFormat from adding grouping separators, so a size of 2000
		// gives "VARCHAR (2000)", not "VARCHAR (2,000)".
		return MessageFormat.format("VARCHAR ({0,number,#})", column.getSize());
	}

}
