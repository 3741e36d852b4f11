/*
 * Maps integer SQL columns to schema fields. A revision column becomes a revision field. An ID
 * column becomes a read-only long field mapped to SqlFields.ID. Any other column gets bounds from
 * its size, which must equal the precision reported for integer or for long; otherwise an
 * IllegalStateException is thrown.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.strategy.BigIntPrecision;

import java.text.MessageFormat;

public class ColumnToLongFieldFunction extends ColumnToFieldFunction {

	private static final int SIZE_INTEGER = BigIntPrecision.precisionOfInteger();
	private static final int SIZE_LONG = BigIntPrecision.precisionOfLong();

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(SqlColumn column) {

		if (SqlSchema.isRevisionField(column.getColumnName())) {
			return Fields.newRevisionField();
		}

		LongFieldBuilder builder = Fields.newLongField();

		if (SqlSchema.isIdField(column.getColumnName())) {
			builder.mapsTo(SqlFields.ID).readOnly();
		} else {
			applyBounds(column, builder);
		}
		return builder;
	}

	/**
	 * A bound equal to the full long range is not set, because a long field already spans it. For
	 * example, size SIZE_INTEGER sets min Integer.MIN_VALUE and max Integer.MAX_VALUE, while size
	 * SIZE_LONG sets neither. An unknown size throws from sizeToMinLongValue before the max is
	 * computed.
	 */
	protected void applyBounds(SqlColumn column, LongFieldBuilder builder) {
		long minValue = sizeToMinLongValue(column.getSize());
		if (minValue != Long.MIN_VALUE) {
			builder.minValue(minValue);
		}
		long maxValue = sizeToMaxLongValue(column.getSize());
		if (maxValue != Long.MAX_VALUE) {
			builder.maxValue(maxValue);
		}
	}

	protected long sizeToMaxLongValue(int size) {

		if (size == SIZE_INTEGER) {
			return Integer.MAX_VALUE;
		}

		if (size == SIZE_LONG) {
			return Long.MAX_VALUE;
		}

		throw newSizeNotImplementedException(size);
	}

	protected long sizeToMinLongValue(int size) {

		if (size == SIZE_INTEGER) {
			return Integer.MIN_VALUE;
		}

		if (size == SIZE_LONG) {
			return Long.MIN_VALUE;
		}

		throw newSizeNotImplementedException(size);
	}

	private IllegalStateException newSizeNotImplementedException(int size) {
		return new IllegalStateException(MessageFormat.format("Size not implemented: {0}", size));
	}

}
