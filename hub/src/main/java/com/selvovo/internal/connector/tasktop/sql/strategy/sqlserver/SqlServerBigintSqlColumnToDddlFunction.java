/*
 * Produces SQL Server DDL for BIGINT columns by returning the inherited getColumnTypeName result
 * unchanged, ignoring the passed column entirely.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.BigintSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class SqlServerBigintSqlColumnToDddlFunction extends BigintSqlColumnToDdlFunction {
    @Override
    protected String createDataTypeDdl(SqlColumn sqlColumn) {
        return getColumnTypeName();
    }

}
