package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateTimeFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

/**
 * MySql Column to DateTime Builder
 * <p/>
 * MySql handles TIMESTAMP columns differently than it handles DATETIME columns, so we need to be able to tweak the
 * built field based on the way the column appears to be declared.
 */
public class MySqlColumnToDateTimeFieldFunction extends ColumnToDateTimeFieldFunction {

	private static final String TYPE_NAME_TIMESTAMP = "TIMESTAMP";
	private static final String MINIMUM_TIMESTAMP_VALUE = "1970-01-01T00:00:01.000+0000";
	private static final String MAXIMUM_TIMESTAMP_VALUE = "2038-01-19T03:14:07.000+0000";
	private static final String MINIMUM_DATETIME_VALUE = "1000-01-01T00:00:00.000+0000";
	private static final String MAXIMUM_DATETIME_VALUE = "9999-12-31T23:59:59.000+0000";

	@Override
	protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
		DateTimeFieldBuilder fieldBuilder = super.createFieldBuilder(column);
		// Only the exact upper-case type name "TIMESTAMP" gets the narrow range; any other type
		// name, including lowercase, gets the DATETIME range.
		if (column.getTypeName().equals(TYPE_NAME_TIMESTAMP)) {
			// TIMESTAMP covers from one second after the 1970 epoch to 2038-01-19 03:14:07 UTC,
			// which is 2^31 - 1 seconds after the epoch.
			fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_TIMESTAMP_VALUE));
			fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_TIMESTAMP_VALUE));
		} else {
			// Other types use the DATETIME range, up to 9999-12-31 23:59:59.
			fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_DATETIME_VALUE));
			fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_DATETIME_VALUE));
		}

		return fieldBuilder;
	}
}
