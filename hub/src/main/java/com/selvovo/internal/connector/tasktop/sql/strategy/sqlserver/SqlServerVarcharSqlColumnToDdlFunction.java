/*
 * Renders VARCHAR columns as NVARCHAR with the column size, e.g. 255 gives "NVARCHAR (255)"; the #
 * pattern drops grouping, so 4000 is never "4,000".
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.text.MessageFormat;

public class SqlServerVarcharSqlColumnToDdlFunction extends SqlColumnToDdlFunction {
    @Override
    protected String createDataTypeDdl(SqlColumn column) {
        return MessageFormat.format("NVARCHAR ({0,number,#})", column.getSize());
    }

}
