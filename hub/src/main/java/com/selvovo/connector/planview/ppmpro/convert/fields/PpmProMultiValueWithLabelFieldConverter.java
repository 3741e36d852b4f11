/*
 * Builds multi-value labelled fields for attributes whose type id is in the shared multi-value
 * set. The getAssociatedIntakeRequestIds method is always rejected, before the type is even
 * checked.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTypes;

public class PpmProMultiValueWithLabelFieldConverter extends PpmProFieldConverter {
	private static final String OWNERS_FIELD_ID = "589";

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		if ("getAssociatedIntakeRequestIds".equals(entityField.getMethod())) {
			return false;
		}
		String fieldTypeId = entityField.getFieldTypeId();
		return PpmProFieldTypes.MVWL_FIELD_IDS.contains(fieldTypeId);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		ValueWithLabelCollectionFieldBuilder builder = Fields.newMultiValueWithLabelField();
		// Method id 589 gets requiredIfNonEmpty; the base converter may still add plain required
		// when the attribute reports itself required.
		if (OWNERS_FIELD_ID.equals(entityField.getMethodId())) {
			builder.requiredIfNonEmpty();
		}
		return builder;
	}

}
