/*
 * Converts "DecimalField" tracker fields into double fields. It forces the value model to
 * "DecimalFieldValue", bounds the value range and makes field id "12" read-only.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3DoubleFieldConverter extends CodeBeamerV3AbstractFieldConverter {
	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("DecimalField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields fields) {
		DoubleFieldBuilder builder = fields.newDoubleField();
		updateFieldBuilderForDoubleField(field, builder);
		return builder;
	}

	private void updateFieldBuilderForDoubleField(CodeBeamerV3TrackerField field, DoubleFieldBuilder fieldBuilder) {
		// This changes the tracker field itself. convert calls createFieldBuilder before it reads
		// the value model for the VALUE_TYPE property, so that property sees the override.
		field.overrideValueModel("DecimalFieldValue");

		if (field.getId().equals("12")) {
			fieldBuilder.readOnly();
		}

		Double min = field.getMin();
		Double max = field.getMax();

		// without explicit bounds, allow the full range of double values
		fieldBuilder.minValue(min != null ? min : -Double.MAX_VALUE);
		// -Double.MAX_VALUE is the most negative double. Double.MIN_VALUE would be the smallest
		// positive value and would shut out zero and all negatives.
		fieldBuilder.maxValue(max != null ? max : Double.MAX_VALUE);
	}
}
