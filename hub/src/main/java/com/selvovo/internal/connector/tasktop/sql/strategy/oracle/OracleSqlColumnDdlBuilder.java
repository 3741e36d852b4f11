/*
 * Registers Oracle DDL functions by JDBC type: VARCHAR as VARCHAR2, BIGINT as NUMBER, TIMESTAMP as
 * DATE, and BOOLEAN as a five-character VARCHAR2 string. Registration runs in the constructor, so
 * every instance carries these mappings.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.sql.Types;

class OracleSqlColumnDdlBuilder extends SqlColumnDdlBuilder {

    OracleSqlColumnDdlBuilder() {
        registerColumnToDdlFunctions();
    }

    private void registerColumnToDdlFunctions() {
        registerColumnToDdlFunction(Types.VARCHAR, new OracleVarcharSqlColumnToDdlFunction());
        registerColumnToDdlFunction(Types.BIGINT, new OracleBigintSqlColumnToDdlFunction());
        registerColumnToDdlFunction(Types.TIMESTAMP, new OracleTimestampSqlColumnToDdlFunction());
        registerColumnToDdlFunction(Types.BOOLEAN, new OracleBooleanVarcharSqlColumnToDdlFunction());
    }

}
