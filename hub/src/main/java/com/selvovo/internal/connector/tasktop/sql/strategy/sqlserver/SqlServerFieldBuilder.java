/*
 * Registers, at construction, the functions that turn introspected SQL Server columns into schema
 * fields, keyed by JDBC type code: both integer codes give long fields, both national-character
 * codes give string fields.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToLongFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToStringFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;

import java.sql.Types;

public class SqlServerFieldBuilder extends SqlFieldBuilder {

    public SqlServerFieldBuilder() {
        initializeColumnToFieldFunctions();
    }

    private void initializeColumnToFieldFunctions() {
        registerColumnToFieldFunction(Types.BIGINT, new ColumnToLongFieldFunction());
        registerColumnToFieldFunction(Types.INTEGER, new ColumnToLongFieldFunction());

        registerColumnToFieldFunction(Types.NVARCHAR, new ColumnToStringFieldFunction());
        registerColumnToFieldFunction(Types.LONGNVARCHAR, new ColumnToStringFieldFunction());

        // DATETIME and DATETIME2 both report TIMESTAMP, so this one function serves both and picks
        // the minimum by type name.
        registerColumnToFieldFunction(Types.TIMESTAMP, new SqlServerColumnToDateTimeFieldFunction());
        registerColumnToFieldFunction(Types.DATE, new SqlServerColumnToDateFieldFunction());
    }
}
