/*
 * Builds date-time fields from Derby TIMESTAMP columns: it starts from the base builder and bounds
 * values between the two UTC ISO 8601 timestamps below.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateTimeFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

public class DerbyColumnToDateTimeFieldFunction extends ColumnToDateTimeFieldFunction {
	private static final String MINIMUM_TIMESTAMP_VALUE = "0002-01-01T00:00:00.000+0000";
	/**
	 * Hour 24 marks the end of 9999-12-31 rather than its start, in ISO 8601 notation.
	 */
	private static final String MAXIMUM_TIMESTAMP_VALUE = "9999-12-31T24:00:00.000+0000";

	@Override
	protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
		DateTimeFieldBuilder fieldBuilder = super.createFieldBuilder(column);
		fieldBuilder.maxValue(DateTimeFieldBuilder.newIso8601DateTime(MAXIMUM_TIMESTAMP_VALUE));
		fieldBuilder.minValue(DateTimeFieldBuilder.newIso8601DateTime(MINIMUM_TIMESTAMP_VALUE));
		return fieldBuilder;
	}

}
