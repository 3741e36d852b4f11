/*
 * Converts one RequisitePro attribute definition into a schema field. It picks a field builder by
 * the attribute's data type and applies range, precision or length limits suited to that type.
 * List and multi-select types also record their allowed items as a newline-joined property, and
 * are required only when options exist. Every field takes the attribute's label as both its
 * identity and its label.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProConstants;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttribute;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProDataType;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

class RequisiteProAttributeToFieldFunction implements Function<RequisiteProAttribute, Field<?>> {

	/**
	 * Lower bound for date fields; no upper bound is set.
	 */
	private static final Date MINIMUM_DATE = DateFieldBuilder.newIso8601Date("1901-1-1");
	/**
	 * Time values are held as datetimes on 1970-01-01 UTC, so this pair limits a time to 00:00
	 * through 23:59 of that day.
	 */
	private static final Date MINIMUM_DATETIME = DateTimeFieldBuilder
			.newIso8601DateTime("1970-01-01T00:00:00.000+0000");
	private static final Date MAXIMUM_DATETIME = DateTimeFieldBuilder
			.newIso8601DateTime("1970-01-01T23:59:00.000+0000");
	/**
	 * Integer attributes become long fields but keep the 32-bit int range, -2147483648 to
	 * 2147483647.
	 */
	private static final Long LONG_MIN_VALUE = (long) Integer.MIN_VALUE;
	private static final Long LONG_MAX_VALUE = (long) Integer.MAX_VALUE;
	/**
	 * These bounds sit just inside Double.MAX_VALUE, which is about 1.797e308.
	 */
	private static final Double DOUBLE_MIN_VALUE = Double.valueOf("-1.79e308");
	private static final Double DOUBLE_MAX_VALUE = Double.valueOf("1.79e308");

	@Override
	@Nullable
	public Field<?> apply(@Nullable RequisiteProAttribute value) {
		// A null attribute fails here with NullPointerException before any builder is chosen.
		RequisiteProDataType dataType = Preconditions.checkNotNull(value).getDataType();
		FieldBuilder<?, ?> builder = null;
		switch (dataType) {
		case Integer:
			builder = Fields.newLongField().minValue(LONG_MIN_VALUE).maxValue(LONG_MAX_VALUE);
			break;
		case List:
			builder = Fields.newValueWithLabelField().requiredIfNonEmpty();
			// A list that has a default value is marked volatile when empty; a list without one
			// stays stable.
			builder.volatility(value.hasDefaultValue() ? Volatility.VOLATILE_WHEN_EMPTY : Volatility.STABLE);
			saveListItemsInProperty(builder, value);
			break;
		case Real:
			builder = Fields.newDoubleField().minValue(DOUBLE_MIN_VALUE).maxValue(DOUBLE_MAX_VALUE);
			break;
		case Date:
			builder = Fields.newDateField().minValue(MINIMUM_DATE);
			break;
		case Time:
			// Precision is cut to minutes, matching the 23:59 upper bound.
			builder = Fields.newDateTimeField().minValue(MINIMUM_DATETIME).maxValue(MAXIMUM_DATETIME)
					.constrainPrecision(TimeUnit.MINUTES);
			break;
		case MultiSelect:
			builder = Fields.newMultiValueWithLabelField().requiredIfNonEmpty();
			saveListItemsInProperty(builder, value);
			break;
		default:
			// Any data type not matched above becomes a string field of at most 4000 characters.
			builder = Fields.newStringField().maxLength(4000);
		}
		// The label doubles as the identity, so two attributes with the same label produce fields
		// with the same identity.
		builder.identity(value.getLabel());
		builder.label(value.getLabel());
		return builder.create();
	}

	private static void saveListItemsInProperty(FieldBuilder<?, ?> builder, RequisiteProAttribute value) {
		// For example, items High and Low are stored as "High\nLow".
		builder.property(RequisiteProConstants.LIST_ITEMS_PROPERTY, Joiner.on("\n").join(value.getListItems()));
	}
}
