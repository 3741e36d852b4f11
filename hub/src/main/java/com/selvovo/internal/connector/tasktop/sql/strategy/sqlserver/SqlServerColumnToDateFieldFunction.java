package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class SqlServerColumnToDateFieldFunction extends ColumnToDateFieldFunction {

    //"January 1, year 1 in the Gregorian calendar"
    private static final String MINIMUM_DATE_VALUE = "0001-01-01";
    //"through December 31, 9999 in the Gregorian calendar"
    private static final String MAXIMUM_DATE_VALUE = "9999-12-31";

    /**
     * Narrows the base date field to the range a SQL Server DATE column can store, so values
     * outside it are caught by the field bounds.
     */
    @Override
    protected DateFieldBuilder createFieldBuilder(SqlColumn column) {
        DateFieldBuilder dateFieldBuilder = super.createFieldBuilder(column);

        // "Data values range from January 1, year 1 in the Gregorian calendar through December 31, 9999 in the Gregorian calendar"
        dateFieldBuilder.minValue(DateFieldBuilder.newIso8601Date(MINIMUM_DATE_VALUE));
        dateFieldBuilder.maxValue(DateFieldBuilder.newIso8601Date(MAXIMUM_DATE_VALUE));

        return dateFieldBuilder;
    }

}
