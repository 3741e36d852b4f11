/*
 * Base for converting a SqlColumn into a schema Field, with apply as the fixed sequence of steps.
 * A subclass picks the builder type in createFieldBuilder. applyCommonSettings then uses the
 * column name as identity and label, marks columns that are neither nullable nor ID columns as
 * required, and stores the JDBC SQL type as a long property. Finally the builder is created.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import org.eclipse.jdt.annotation.Nullable;

abstract class ColumnToFieldFunction implements Function<SqlColumn, Field<?>> {

	@Override
	@Nullable
	public Field<?> apply(@Nullable SqlColumn input) {
		// A null column fails at once with NullPointerException, even though the Function
		// signature allows null.
		SqlColumn column = Preconditions.checkNotNull(input);
		FieldBuilder<?, ?> builder = createFieldBuilder(column);
		applyCommonSettings(builder, column);
		return builder.create();

	}

	private void applyCommonSettings(FieldBuilder<?, ?> builder, SqlColumn column) {
		builder.identity(column.getColumnName()) //
				.label(column.getColumnName());
		if (!column.isNullable() && !SqlSchema.isIdField(column.getColumnName())) {
			// ID fields cannot be set on creation, so do not report them as required
			builder.required();
		}
		builder.property(SqlConnectorConstants.COLUMN_SQL_TYPE, (long) column.getSqlType());
	}

	protected abstract FieldBuilder<?, ?> createFieldBuilder(SqlColumn column);

}
