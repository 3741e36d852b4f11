package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateTimeFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class PostgresColumnToDateTimeFieldFunction extends ColumnToDateTimeFieldFunction {
	// PostgreSQL TIMESTAMP WITHOUT TIME ZONE (rather than TIMESTAMP WITH TIME ZONE).
	private static final String TYPE_NAME_TIMESTAMP = "TIMESTAMP";
	// One second after the Unix epoch.
	private static final String MINIMUM_TIMESTAMP_VALUE = "1970-01-01T00:00:01.000+0000";
	// Signed 32-bit integer platform dependent max value (TIMESTAMP storage).
	private static final String MAXIMUM_TIMESTAMP_VALUE = "2038-01-19T03:14:07.000+0000";
	// Semi-reasonable min/max values for the other date/time types.
	private static final String MINIMUM_DATETIME_VALUE = "1000-01-01T00:00:00.000+0000";
	private static final String MAXIMUM_DATETIME_VALUE = "9999-12-31T23:59:59.000+0000";

	@Override
	protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
		DateTimeFieldBuilder fieldBuilder = super.createFieldBuilder(column);
		// The comparison is exact and case-sensitive, so a lower-case "timestamp" type name gets
		// the wider date/time bounds.
		if (column.getTypeName().equals(TYPE_NAME_TIMESTAMP)) {
			// Both bounds are applied to the builder the superclass returns, replacing whatever
			// range it set.
			fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_TIMESTAMP_VALUE));
			fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_TIMESTAMP_VALUE));
		} else {
			fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_DATETIME_VALUE));
			fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_DATETIME_VALUE));
		}
		return fieldBuilder;
	}
}
