/*
 * Builds date-time fields for type-8 attributes named modifyDate or having method id 518, 520 or
 * 502, and for every attribute of type 107 or 56. The sets defined here are shared with the date
 * converter, which excludes them so the two never both match. Each field is bounded to January 1,
 * twenty years before and after the current year. It then gets a mapping, minute precision or a
 * read-only flag, depending on its method.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PpmProDateTimeFieldConverter extends PpmProFieldConverter {

	private static final String START_DATE_METHOD_ID = "518";
	private static final String TARGET_DATE_METHOD_ID = "520";
	private static final String COMPLETE_DATE_METHOD_ID = "502";
	protected static final String MODIFY_DATE_METHOD = "modifyDate";
	private static final String CREATED_DATE_METHOD = "createDate";

	/**
	 * This set is protected so the date converter can reject these ids; changing it moves fields
	 * between the two converters.
	 */
	protected static final Set<String> DATETIME_FIELD_TASK_METHOD_IDS = ImmutableSet.of(START_DATE_METHOD_ID,
			TARGET_DATE_METHOD_ID, COMPLETE_DATE_METHOD_ID);

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		String entityFieldTypeId = entityField.getFieldTypeId();
		return isDateFieldWithTime(entityField)
				|| "107".equals(entityFieldTypeId)
				|| "56".equals(entityFieldTypeId);
	}

	private boolean isDateFieldWithTime(PpmProObjectMethod entityField) {
		return "8".equals(entityField.getFieldTypeId())
				&& (MODIFY_DATE_METHOD.equals(entityField.getMethod()) || DATETIME_FIELD_TASK_METHOD_IDS
						.contains(entityField.getMethodId()));
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		DateTimeFieldBuilder fieldBuilder = Fields.newDateTimeField();
		fieldBuilder.maxValue(getDateConstraint(20));
		fieldBuilder.minValue(getDateConstraint(-20));

		String entityFieldMethod = entityField.getMethod();
		// The first matching branch wins. A modifyDate field maps to MODIFIED and gets no minute
		// constraint. constraintDateTime becomes read-only only for types 107 or 56, because type
		// 8 is caught by the branch before it.
		if (MODIFY_DATE_METHOD.equals(entityFieldMethod)) {
			fieldBuilder.mapsTo(ArtifactFields.MODIFIED);
		} else if (CREATED_DATE_METHOD.equals(entityFieldMethod)) {
			fieldBuilder.mapsTo(ArtifactFields.CREATED);
		} else if ("8".equals(entityField.getFieldTypeId())) {
			// Date fields with time are constrained to minute precision.
			fieldBuilder.constrainPrecision(TimeUnit.MINUTES);
		} else if ("constraintDateTime".equals(entityFieldMethod)) {
			fieldBuilder.readOnly();
		}
		return fieldBuilder;
	}

}
