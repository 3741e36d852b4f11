/*
 * Renders every CLOB column as NVARCHAR (MAX), whatever length it carries;
 * SqlServerStringFieldToColumnFunction creates such columns for lengths over 4000.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.ClobSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class SqlServerClobSqlColumnToDdlFunction extends ClobSqlColumnToDdlFunction {
    @Override
    protected String createDataTypeDdl(SqlColumn sqlColumn) {
        return "NVARCHAR (MAX)";
    }
}
