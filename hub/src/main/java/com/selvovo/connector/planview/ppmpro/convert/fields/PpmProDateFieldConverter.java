/*
 * Builds plain date fields for type-8 attributes that the date-time converter does not claim.
 * Excluding modifyDate and method ids 518, 520 and 502 means each type-8 attribute matches only
 * one of the two converters. Every field is bounded about twenty years either side of now, and
 * completeDate maps to the completion date.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

public class PpmProDateFieldConverter extends PpmProFieldConverter {

	private static final String COMPLETE_DATE_METHOD = "completeDate";

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		return entityField.getFieldTypeId().equals("8")
				&& !PpmProDateTimeFieldConverter.MODIFY_DATE_METHOD.equals(entityField.getMethod())
				&& !PpmProDateTimeFieldConverter.DATETIME_FIELD_TASK_METHOD_IDS.contains(entityField.getMethodId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		DateFieldBuilder fieldBuilder = Fields.newDateField();
		// Both bounds are midnight GMT on January 1: the maximum is in the current year plus 20,
		// the minimum in the current year minus 20.
		fieldBuilder.maxValue(getDateConstraint(20));
		fieldBuilder.minValue(getDateConstraint(-20));

		if (PpmProDateFieldConverter.COMPLETE_DATE_METHOD.equals(entityField.getMethod())) {
			fieldBuilder.mapsTo(ArtifactFields.COMPLETED);
		}
		return fieldBuilder;
	}
}
