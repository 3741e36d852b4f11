/*
 * Turns Clarizen Double fields into double fields with range limits. PercentCompleted is held to 0
 * through 100, and every other double to plus or minus 999999999999999.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

/**
 * Converts double fields to double-typed {@link Field}s.
 * 
 */
public class ClarizenDoubleFieldConverter extends ClarizenFieldConverter<Double> {
	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		return "Double".equalsIgnoreCase(field.getType());
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<Double, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		DoubleFieldBuilder builder = Fields.newDoubleField();
		setConstraints(field, builder);

		return builder;
	}

	/**
	 * The field name, not its type, picks the range, so a field named percentcompleted in any case
	 * also gets 0 to 100.
	 */
	private void setConstraints(ClarizenField field, DoubleFieldBuilder builder) {
		if (isPercentCompletedField(field)) {
			setPercentCompletedFieldMinMax(builder);
		} else {
			setFieldMinMax(builder);
		}
	}

	private boolean isPercentCompletedField(ClarizenField field) {
		return "PercentCompleted".equalsIgnoreCase(field.getName());
	}

	private void setPercentCompletedFieldMinMax(DoubleFieldBuilder builder) {
		builder.maxValue(100d);
		builder.minValue(0d);
	}

	/**
	 * Fifteen nines stay below 2^53, so every whole number in this range is exactly representable
	 * as a double.
	 */
	private void setFieldMinMax(DoubleFieldBuilder builder) {
		builder.maxValue(999999999999999d);
		builder.minValue(-999999999999999d);
	}
}
