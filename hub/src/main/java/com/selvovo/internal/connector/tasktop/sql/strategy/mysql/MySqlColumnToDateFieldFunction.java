/*
 * Builds date fields from MySQL DATE columns, keeping the base builder's settings and setting only
 * the lower bound, 1000-01-01.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

class MySqlColumnToDateFieldFunction extends ColumnToDateFieldFunction {
	private static final String MINIMUM_DATE_VALUE = "1000-01-01";

	@Override
	protected DateFieldBuilder createFieldBuilder(SqlColumn column) {
		// The super call runs first, so the bound is added on top of the base settings.
		DateFieldBuilder builder = super.createFieldBuilder(column);
		builder.minValue(DateFieldBuilder.newIso8601Date(MINIMUM_DATE_VALUE));
		// we'll keep the default upper limit.
		return builder;
	}
}
