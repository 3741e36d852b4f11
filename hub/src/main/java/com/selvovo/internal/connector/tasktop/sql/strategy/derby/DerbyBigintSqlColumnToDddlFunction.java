package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.internal.connector.tasktop.sql.ddl.BigintSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

/**
 * Used only for Types.BIGINT columns in Derby DDL; the declared type is the bare type name, so any
 * size on the column is dropped.
 */
class DerbyBigintSqlColumnToDddlFunction extends BigintSqlColumnToDdlFunction {
	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		/*
		 * Derby doesn't accept an explicit size in the BIGINT specifier. It determines the correct BIGINT width based on
		 * the supplied type name.
		 */
		return getColumnTypeName();
	}
}
