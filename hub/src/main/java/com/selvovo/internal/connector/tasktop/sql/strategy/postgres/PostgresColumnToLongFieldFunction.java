/*
 * Sets the numeric range of long fields built from Postgres integer columns, using int4 bounds for
 * narrow columns and int8 bounds for wider ones.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToLongFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

class PostgresColumnToLongFieldFunction extends ColumnToLongFieldFunction {
	// Bounds of the Postgres int4 and int8 types
	private static final long MIN_INT4 = (long) Integer.MIN_VALUE;
	private static final long MAX_INT4 = (long) Integer.MAX_VALUE;
	private static final long MIN_INT8 = Long.MIN_VALUE;
	private static final long MAX_INT8 = Long.MAX_VALUE;

	@Override
	protected void applyBounds(SqlColumn column, LongFieldBuilder builder) {
		// Size 10 or less gets -2147483648 to 2147483647; a larger size, such as 19, gets the full
		// long range.
		if (column.getSize() <= 10) {
			builder.minValue(MIN_INT4);
			builder.maxValue(MAX_INT4);
		} else {
			builder.minValue(MIN_INT8);
			builder.maxValue(MAX_INT8);
		}
	}
}
