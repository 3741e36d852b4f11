/*
 * Builds date fields from Derby DATE columns: it starts from the base builder and bounds values
 * between 1000-01-01 and 9999-12-31, both parsed as ISO 8601 dates.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToDateFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

class DerbyColumnToDateFieldFunction extends ColumnToDateFieldFunction {
	private static final String MINIMUM_DATE_VALUE = "1000-01-01";
	private static final String MAXIMUM_DATE_VALUE = "9999-12-31";

	@Override
	protected DateFieldBuilder createFieldBuilder(SqlColumn column) {
		// The super call runs first, so the base settings are kept and only the two bounds are
		// added.
		DateFieldBuilder builder = super.createFieldBuilder(column);
		builder.minValue(DateFieldBuilder.newIso8601Date(MINIMUM_DATE_VALUE));
		builder.maxValue(DateFieldBuilder.newIso8601Date(MAXIMUM_DATE_VALUE));
		return builder;
	}
}
