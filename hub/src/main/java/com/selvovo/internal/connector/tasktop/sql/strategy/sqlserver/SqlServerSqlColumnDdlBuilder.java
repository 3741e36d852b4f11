/*
 * Registers SQL Server DDL renderers by JDBC type, so BIGINT, CLOB, TIMESTAMP and VARCHAR columns
 * become the bare type name, NVARCHAR (MAX), DATETIME2 and NVARCHAR (size), matching the columns
 * the string and date field functions create.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.sql.Types;

public class SqlServerSqlColumnDdlBuilder extends SqlColumnDdlBuilder {

    public SqlServerSqlColumnDdlBuilder() {
        registerColumnToDdlFunction(Types.BIGINT, new SqlServerBigintSqlColumnToDddlFunction());
        registerColumnToDdlFunction(Types.CLOB, new SqlServerClobSqlColumnToDdlFunction());
        registerColumnToDdlFunction(Types.TIMESTAMP, new SqlServerTimestampSqlColumnToDdlFunction());
        registerColumnToDdlFunction(Types.VARCHAR, new SqlServerVarcharSqlColumnToDdlFunction());
    }

}
