/*
 * Builds date fields for Postgres DATE columns by reusing the generic date field builder and then
 * adding a lower bound.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

class PostgresColumnToDateFieldFunction extends ColumnToDateFieldFunction {
	private static final String MINIMUM_DATE_VALUE = "1000-01-01";

	@Override
	protected DateFieldBuilder createFieldBuilder(SqlColumn column) {
		DateFieldBuilder builder = super.createFieldBuilder(column);
		// Only a minimum is set here; the maximum stays as the parent builder left it.
		builder.minValue(DateFieldBuilder.newIso8601Date(MINIMUM_DATE_VALUE));
		return builder;
	}
}
