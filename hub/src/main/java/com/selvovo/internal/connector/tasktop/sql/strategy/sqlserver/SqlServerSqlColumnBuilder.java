/*
 * Registers SQL Server mappings from field value types to columns: String fields get
 * NVARCHAR-based columns and java.util.Date fields get DATETIME2 columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;

import java.util.Date;

public class SqlServerSqlColumnBuilder extends SqlColumnBuilder {

    public SqlServerSqlColumnBuilder() {
        registerFieldTypeToColumnFunction(String.class, new SqlServerStringFieldToColumnFunction());
        registerFieldTypeToColumnFunction(Date.class, new SqlServerDateFieldToColumnFunction());
    }

}
