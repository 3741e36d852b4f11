/*
 * Converts "DurationField" tracker fields into duration fields. Only field id "11" is marked
 * volatile and given the fixed API name "spentMillis".
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3DurationFieldConverter extends CodeBeamerV3AbstractFieldConverter {
	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("DurationField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields fields) {
		DurationFieldBuilder builder = fields.newDurationField();

		if ("11".equals(field.getId())) {
			// Only this field id changes volatility; other duration fields keep the builder's
			// default.
			builder.volatility(Volatility.VOLATILE);
		}

		return builder;
	}

	/**
	 * Field "11" is exposed under the fixed API name "spentMillis".
	 */
	@Override
	protected @Nullable String getHardcodedApiName(String fieldId) {
		// convert uses this name only when the field has no tracker item field name of its own.
		return "11".equals(fieldId) ? "spentMillis" : null;
	}
}
