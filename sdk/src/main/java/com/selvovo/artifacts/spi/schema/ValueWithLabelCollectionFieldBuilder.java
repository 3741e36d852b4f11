package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.constraint.MaxLength;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.schema.constraint.StringIllegalCharacters;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Builds multi-select fields, whose values are some of the field's options.
 */
public class ValueWithLabelCollectionFieldBuilder
		extends FieldBuilder<List<ValueWithLabel>, ValueWithLabelCollectionFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	ValueWithLabelCollectionFieldBuilder() {
		// A generic type has no class literal, hence the raw cast; the last argument is true, as
		// on the single-select builder.
		super((Class) List.class, ValueWithLabel.class, true);
	}

	/**
	 * Values other than the options are accepted and become new options.
	 */
	public ValueWithLabelCollectionFieldBuilder acceptsNewValues() {
		return constraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE, Boolean.TRUE);
	}

	/**
	 * The maximum number of characters of a new value.
	 */
	public ValueWithLabelCollectionFieldBuilder maxLength(int maxLength) {
		// Stored under the string length key, as on string fields; applies to new values.
		return constraint(StringFieldConstraints.MAX_LENGTH, new MaxLength(maxLength));
	}

	/**
	 * Characters that new values may not hold.
	 */
	public ValueWithLabelCollectionFieldBuilder illegalCharacters(String characters) {
		// Stored under the string illegal-characters key, as on string fields.
		return constraint(StringFieldConstraints.ILLEGAL_CHARACTERS, new StringIllegalCharacters(characters));
	}
}
