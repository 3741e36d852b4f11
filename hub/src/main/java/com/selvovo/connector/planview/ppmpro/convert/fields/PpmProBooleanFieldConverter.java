/*
 * Builds the schema field for boolean attributes. The base converter first asks canConvert, then
 * takes the builder from createFieldBuilder and adds identity, label and the common flags itself.
 * Three method ids get extra settings: one is read-only, one is volatile only when empty, and one
 * is always volatile.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

import java.util.Set;

public class PpmProBooleanFieldConverter extends PpmProFieldConverter {

	/**
	 * Type-13 attributes with these method ids are rejected by canConvert, even though their type
	 * id says boolean.
	 */
	private static final Set<String> BOOLEAN_FIELDS_REPRESENTING_OTHER_TYPES = ImmutableSet.of(
			"402",
			"563"
	);

	private static final String SYNC_WITH_LEANKIT_FIELD_ID = "400044";
	private static final String MANUALLY_SCHEDULED_ID = "50055";
	public static final String ACTIVE_FIELD_ID = "50056";

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		return "13".equals(entityField.getFieldTypeId())
				&& !BOOLEAN_FIELDS_REPRESENTING_OTHER_TYPES.contains(entityField.getMethodId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		DefaultFieldBuilder<Boolean> newBooleanField = Fields.newBooleanField();
		String methodId = entityField.getMethodId();
		if (SYNC_WITH_LEANKIT_FIELD_ID.equals(methodId)) {
			newBooleanField.readOnly();
		}
		if (ACTIVE_FIELD_ID.equals(methodId)) {
			newBooleanField.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
		// This runs after the active-field branch, but the two ids differ, so no field gets both
		// volatility settings.
		if (writableDependingOnScheduledDatesBeingSet(entityField)) {
			newBooleanField.volatility(Volatility.VOLATILE);
		}
		return newBooleanField;
	}

	private boolean writableDependingOnScheduledDatesBeingSet(PpmProObjectMethod entityField) {
		return MANUALLY_SCHEDULED_ID.equals(entityField.getMethodId());
	}

}
