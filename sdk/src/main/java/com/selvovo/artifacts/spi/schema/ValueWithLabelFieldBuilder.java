package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.constraint.MaxLength;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Builds single-select fields, whose value is one of the field's options.
 */
public class ValueWithLabelFieldBuilder extends FieldBuilder<ValueWithLabel, ValueWithLabelFieldBuilder> {

	ValueWithLabelFieldBuilder() {
		// The last argument is true, as on the multi-select builder and unlike the other builders.
		super(ValueWithLabel.class, null, true);
	}

	/**
	 * Values other than the options are accepted and become new options.
	 */
	public ValueWithLabelFieldBuilder acceptsNewValues() {
		return constraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE, Boolean.TRUE);
	}

	/**
	 * The maximum number of characters of a new value.
	 */
	public ValueWithLabelFieldBuilder maxLength(int maxLength) {
		// Stored under the string length key, as on string fields; applies to new values.
		return constraint(StringFieldConstraints.MAX_LENGTH, new MaxLength(maxLength));
	}
}
