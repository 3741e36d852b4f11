/*
 * Writes VARCHAR columns as VARCHAR2 with the column size. The # pattern prints 4000 without a
 * grouping separator rather than 4,000.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.VarcharSqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.text.MessageFormat;

class OracleVarcharSqlColumnToDdlFunction extends VarcharSqlColumnToDdlFunction {

    @Override
    protected String createDataTypeDdl(SqlColumn column) {
        return MessageFormat.format("VARCHAR2 ({0,number,#})", column.getSize());
    }

}
