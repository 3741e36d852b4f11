/*
 * Turns Clarizen Integer and Long fields into long fields and sets their range. Priority gets 1
 * through 500, Integer fields the 32-bit int range, and Long fields the full long range. Both
 * source types share one long-valued field kind, and the bounds keep Integer values within what an
 * int can hold.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

/**
 * Converts integer and long fields to long-typed {@link Field}s.
 * 
 */
public class ClarizenLongFieldConverter extends ClarizenFieldConverter<Long> {
	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		return isIntegerType(field) || isLongType(field);
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<Long, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		LongFieldBuilder builder = Fields.newLongField();

		setConstraints(field, builder);

		return builder;
	}

	private boolean isLongType(ClarizenField field) {
		return "Long".equalsIgnoreCase(field.getType());
	}

	private boolean isIntegerType(ClarizenField field) {
		return "Integer".equalsIgnoreCase(field.getType());
	}

	private boolean isPriorityField(ClarizenField field) {
		return "Priority".equalsIgnoreCase(field.getName());
	}

	private void setConstraints(ClarizenField field, LongFieldBuilder builder) {
		// Priority is checked by name before type, so a field named Priority is bounded to 1
		// through 500 whether it is Integer or Long.
		if (isPriorityField(field)) {
			setPriorityFieldMinMax(builder);
		} else {
			setFieldMinMax(field, builder);
		}
	}

	private void setPriorityFieldMinMax(LongFieldBuilder builder) {
		builder.maxValue(500L);
		builder.minValue(1L);
	}

	private void setFieldMinMax(ClarizenField field, LongFieldBuilder builder) {
		// For an Integer field this sets max 2147483647 and min -2147483648, widened to long; a
		// Long field gets the full 64-bit range.
		builder.maxValue(isLongType(field) ? Long.MAX_VALUE : (long) Integer.MAX_VALUE);
		builder.minValue(isLongType(field) ? Long.MIN_VALUE : (long) Integer.MIN_VALUE);
	}
}
