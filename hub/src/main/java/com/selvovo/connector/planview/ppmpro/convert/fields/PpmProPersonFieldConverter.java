/*
 * Builds person fields for labelled-value attributes whose type and subtype pair identifies a
 * person. The creator, last-modifier and owner methods are mapped to the matching standard
 * artifact fields. The base converter consults this class after the single-value labelled
 * converter, so it only sees attributes that converter declines. isPersonField is public so other
 * code can apply the same type and subtype test.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldSubTypes;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTypes;

public class PpmProPersonFieldConverter extends PpmProFieldConverter {

	private static final String CREATED_BY_METHOD = "createdBy";
	private static final String LAST_MODIFIED_BY_METHOD = "modifiedBy";
	private static final String PROJECT_OWNER_METHOD = "ownerId";

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		DefaultFieldBuilder<PersonHandle> personFieldBuilder = Fields.newPersonHandleField();
		String method = entityField.getMethod();

		// Only these three methods get a mapping; any other person field is returned unmapped.
		if (PpmProPersonFieldConverter.CREATED_BY_METHOD.equals(method)) {
			personFieldBuilder.mapsTo(ArtifactFields.CREATOR);
		} else if (PpmProPersonFieldConverter.LAST_MODIFIED_BY_METHOD.equals(method)) {
			personFieldBuilder.mapsTo(ArtifactFields.MODIFIED_BY);
		} else if (PpmProPersonFieldConverter.PROJECT_OWNER_METHOD.equals(method)) {
			personFieldBuilder.mapsTo(ArtifactFields.ASSIGNEE);
		}
		return personFieldBuilder;
	}

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		String fieldTypeId = entityField.getFieldTypeId();
		String fieldSubTypeId = entityField.getFieldSubTypeId();
		// Both tests must pass. For example, type 37 qualifies only with an auto-complete person
		// subtype and must also be in the labelled-value type set.
		return PpmProFieldTypes.VWL_FIELD_IDS.contains(fieldTypeId)
				&& isPersonField(fieldTypeId, fieldSubTypeId);
	}

	/**
	 * True when any of three type-specific checks passes. Each check pairs one type id with its
	 * own subtype set, so a subtype that is valid for type 44 does not count for type 4.
	 */
	public static boolean isPersonField(String fieldTypeId, String fieldSubTypeId) {
		return isAutoCompletePersonField(fieldTypeId, fieldSubTypeId)
				|| isJavaDefinedSelectListPersonField(fieldTypeId, fieldSubTypeId)
				|| isSelectListPersonField(fieldTypeId, fieldSubTypeId);
	}

	private static boolean isAutoCompletePersonField(String fieldTypeId, String fieldSubTypeId) {
		return "37".equals(fieldTypeId)
				&& PpmProFieldSubTypes.PERSON_FIELD_SUBTYPE_IDS_FOR_AUTO_COMPLETE_TYPE.contains(fieldSubTypeId);
	}

	private static boolean isJavaDefinedSelectListPersonField(String fieldTypeId, String fieldSubTypeId) {
		return "44".equals(fieldTypeId)
				&& PpmProFieldSubTypes.PERSON_FIELD_SUBTYPE_IDS_FOR_JAVA_DEFINED_SELECT_LIST_TYPE
						.contains(fieldSubTypeId);
	}

	private static boolean isSelectListPersonField(String fieldTypeId, String fieldSubTypeId) {
		return "4".equals(fieldTypeId)
				&& PpmProFieldSubTypes.PERSON_FIELD_SUBTYPE_IDS_FOR_SELECT_LIST_TYPE.contains(fieldSubTypeId);
	}

}
