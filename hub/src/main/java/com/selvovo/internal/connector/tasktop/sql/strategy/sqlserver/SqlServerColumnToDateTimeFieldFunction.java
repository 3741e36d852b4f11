package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateTimeFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class SqlServerColumnToDateTimeFieldFunction extends ColumnToDateTimeFieldFunction {

    // DATETIME: "Used for dates from January 1, 1753, through December 31, 9999, to an accuracy of 3.33 milliseconds."
    //"January 1, 1753 Gregorian calendar"
    private static final String MINIMUM_DATETIME_VALUE = "1753-01-02T00:00:00.000+0000";
    // DATETIME2: "Used for dates from January 1,1 AD through December 31, 9999 AD, to an accuracy of 100 nanoseconds."
    private static final String MINIMUM_DATETIME2_VALUE = "0001-01-02T00:00:00.000+0000";
    //"through December 31, 9999 Gregorian calendar"
    private static final String MAXIMUM_DATETIME_VALUE = "9999-12-31T23:59:59.000+0000";

    @Override
    protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
        DateTimeFieldBuilder dateTimeFieldBuilder = super.createFieldBuilder(column);

        dateTimeFieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_DATETIME_VALUE));

        // Only a type named DATETIME (any case) gets the 1753 floor; DATETIME2 and every other
        // TIMESTAMP type fall through to the year 1 floor.
        if ("DATETIME".equalsIgnoreCase(column.getTypeName())) {
            dateTimeFieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_DATETIME_VALUE));
        } else {
            dateTimeFieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_DATETIME2_VALUE));
        }
        return dateTimeFieldBuilder;
    }

}
