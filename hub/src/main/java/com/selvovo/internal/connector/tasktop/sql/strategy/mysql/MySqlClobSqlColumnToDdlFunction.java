package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.ddl.ClobSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

/**
 * Column to DDL function for CLOB, as handled by the MySql database.
 */
public class MySqlClobSqlColumnToDdlFunction extends ClobSqlColumnToDdlFunction {
	// Largest size that still fits into a MEDIUMTEXT column.
	static final int MAX_MEDIUMTEXT = ((Double) Math.pow(2, 24)).intValue() - 1;

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		if (column.getSize() <= MAX_MEDIUMTEXT) {
			return "MEDIUMTEXT";
		} else {
			return "LONGTEXT";
		}
	}
}
