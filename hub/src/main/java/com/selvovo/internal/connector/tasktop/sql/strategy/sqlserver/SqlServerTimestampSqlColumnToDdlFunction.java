/*
 * Renders every TIMESTAMP column as DATETIME2, ignoring the column's precision, matching the
 * DATETIME2 columns created for date fields.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.TimestampSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class SqlServerTimestampSqlColumnToDdlFunction extends TimestampSqlColumnToDdlFunction {
    @Override
    protected String createDataTypeDdl(SqlColumn column) {
        return "DATETIME2";
    }

}
