/*
 * Builds date/time field definitions for Oracle columns by taking the generic builder and adding
 * Oracle's date range bounds. Columns whose type name is DATE also get seconds precision.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateTimeFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.util.concurrent.TimeUnit;

public class OracleColumnToDateTimeFieldFunction extends ColumnToDateTimeFieldFunction {
    // Min and max values of Oracle date/time types
    private static final String MINIMUM_DATETIME_VALUE = "-4712-01-01T00:00:00.000+0000";
    /**
     * Both bounds are ISO-8601 strings with an explicit offset, parsed by newIso8601DateTime.
     */
    private static final String MAXIMUM_DATETIME_VALUE = "9999-12-31T23:59:59.000+0000";
    private static final String ORACLE_TYPE_DATE = "DATE";

    @Override
    protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
        DateTimeFieldBuilder fieldBuilder = super.createFieldBuilder(column);
        fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_DATETIME_VALUE));
        fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_DATETIME_VALUE));
        // equals is case-sensitive, so only a type name of exactly DATE gets seconds precision,
        // and other names such as TIMESTAMP keep the parent's precision.
        if (column.getTypeName().equals(ORACLE_TYPE_DATE)) {
            // Oracle DATE values have a precision of seconds
            // TIMESTAMP fields, however, have higher precisions
            fieldBuilder.constrainPrecision(TimeUnit.SECONDS);
        }
        return fieldBuilder;
    }

}
