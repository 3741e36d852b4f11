/*
 * Maps "BoolField" tracker fields to plain boolean fields with no extra properties.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3BooleanFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		// The type match is exact and case-sensitive, as in the sibling converters.
		return field.getType().equals("BoolField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields fields) {
		return fields.newBooleanField();
	}
}
