package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

/**
 * Converts boolean fields to boolean-typed {@link Field}s.
 * 
 */
public class ClarizenBooleanFieldConverter extends ClarizenFieldConverter<Boolean> {
	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		// Matches the Clarizen type name ignoring case, so "boolean" also qualifies.
		return "Boolean".equalsIgnoreCase(field.getType());
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<Boolean, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		// Boolean fields get no extra constraints.
		return Fields.newBooleanField();
	}
}
