/*
 * Builds whole-number fields for type-20 attributes other than the task parent. Values are bounded
 * by the declared digit length, per-method rules are applied, and every result is marked volatile.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

public class PpmProLongFieldConverter extends PpmProFieldConverter {

	private static final String SEQ_METHOD = "sequence";
	private static final String TASK_NUMBER_METHOD = "taskNumber";
	private static final String RELATIVE_WEIGHT_METHOD = "relativeWeight";
	private static final String PARENT_ENTITY_METHOD = "parentTypeId";
	private static final String DURATION_METHOD = "duration";

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		LongFieldBuilder fieldBuilder = Fields.newLongField();

		// Throws NumberFormatException when the length is null or not numeric.
		int fieldLength = Integer.parseInt(entityField.getFieldLength());

		if (fieldLength > 0) {
			// A length of 3 gives "999", so values span -999 to 999. From 19 digits on, the nines
			// exceed Long.MAX_VALUE, tryParse returns null and no bounds are set.
			Long maxValue = Longs.tryParse(Strings.repeat("9", fieldLength));
			if (maxValue != null) {
				fieldBuilder.maxValue(maxValue);
				fieldBuilder.minValue(-maxValue);
			}
		}

		String method = entityField.getMethod();

		if (SEQ_METHOD.equals(method)) {
			// This replaces the negative minimum set above, so sequence values run from 0 up to
			// the digit-length maximum.
			fieldBuilder.minValue(0L);
		} else if (TASK_NUMBER_METHOD.equals(method)) {
			// The task number is mapped to the long rank so that it is used for ordering.
			fieldBuilder.mapsTo(ArtifactFields.LONG_RANK);
		} else if (RELATIVE_WEIGHT_METHOD.equals(method) || DURATION_METHOD.equals(method)
				|| PARENT_ENTITY_METHOD.equals(method)) {
			fieldBuilder.readOnly();
		}

		// Applied after the branches, so every long field is volatile, including read-only and
		// rank-mapped ones.
		return fieldBuilder.volatility(Volatility.VOLATILE);
	}

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		String fieldTypeId = entityField.getFieldTypeId();
		return "20".equals(fieldTypeId)
				&& !PpmProParentFieldConverter.TASK_PARENT_METHOD_ID.equals(entityField.getMethodId());
	}

}
