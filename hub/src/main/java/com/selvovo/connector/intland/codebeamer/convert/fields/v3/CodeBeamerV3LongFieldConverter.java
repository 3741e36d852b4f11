/*
 * Turns a tracker field of type "IntegerField" into a long field. createFieldBuilder starts a long
 * builder, sets its bounds from the field's min and max, and marks the "storyPoints" field
 * volatile.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3LongFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("IntegerField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		LongFieldBuilder builder = managedFields.newLongField();
		updateFieldBuilderForLongField(field, builder);
		if ("storyPoints".equals(field.getTrackerItemField())) {
			builder.volatility(Volatility.VOLATILE);
		}
		return builder;
	}

	private void updateFieldBuilderForLongField(CodeBeamerV3TrackerField field, LongFieldBuilder fieldBuilder) {
		Double min = field.getMin();
		Double max = field.getMax();

		// Double bounds are truncated by longValue, so a min of 2.7 becomes 2. A missing bound
		// falls back to the int range, so a null max gives 2147483647 rather than the long
		// maximum.
		fieldBuilder.minValue(min != null ? min.longValue() : Integer.MIN_VALUE);
		fieldBuilder.maxValue(max != null ? max.longValue() : Integer.MAX_VALUE);
	}
}
