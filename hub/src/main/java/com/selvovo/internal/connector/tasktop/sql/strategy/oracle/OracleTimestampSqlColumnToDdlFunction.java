/*
 * Writes every TIMESTAMP column as Oracle DATE, whose values keep only whole seconds, whatever the
 * column's size.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class OracleTimestampSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

    @Override
    protected String createDataTypeDdl(SqlColumn column) {
        return "DATE";
    }

}
