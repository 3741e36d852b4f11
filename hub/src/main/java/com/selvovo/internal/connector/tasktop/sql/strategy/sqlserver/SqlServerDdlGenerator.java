/*
 * Builds the SQL Server DDL generator by handing the shared base the SQL Server naming strategy,
 * driver constant and caller's identifier transform. It plugs in SQL Server builders for
 * field-to-column and column-to-DDL mapping, and each factory call returns a fresh builder.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.ddl.AbstractDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.text.MessageFormat;
import java.util.function.Function;

public class SqlServerDdlGenerator extends AbstractDdlGenerator {

    public SqlServerDdlGenerator(Function<String, String> identifierTransform) {
        super(new SqlServerNamingStrategy(), SqlConnectorConstants.MS_SQL_SERVER_DRIVER, identifierTransform);
    }

    @Override
    protected SqlColumnBuilder createSqlColumnBuilder() {
        return new SqlServerSqlColumnBuilder();
    }

    @Override
    protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
        return new SqlServerSqlColumnDdlBuilder();
    }

    // SQL Server marks auto-increment columns with IDENTITY
    @Override
    protected String applyAutoIncrement(String data) {
        // For example "id BIGINT" becomes "id BIGINT IDENTITY"; the text is a format argument, so
        // quotes or braces in it are not parsed as pattern.
        return MessageFormat.format("{0} IDENTITY", data);
    }

}
