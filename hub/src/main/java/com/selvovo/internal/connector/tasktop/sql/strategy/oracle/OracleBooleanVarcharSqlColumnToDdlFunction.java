package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnToDdlFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class OracleBooleanVarcharSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

    @Override
    protected String createDataTypeDdl(SqlColumn column) {
        // sqlType indicates boolean, but this type really stores boolean values as a string
        return "VARCHAR2 (5)";
    }

}
