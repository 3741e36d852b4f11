/*
 * Converts "DateField" tracker fields into date-time fields and gives four known field ids special
 * treatment. A nested enum ties each of those ids to an API name, an optional field template and a
 * read-only flag. createFieldBuilder applies the template and the flag. getHardcodedApiName
 * supplies the API name when the tracker field has none of its own. Ids not in the enum get a
 * plain date-time field.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3DateTimeFieldConverter extends CodeBeamerV3AbstractFieldConverter {
	enum CodeBeamerV3DateTimeField {
		CREATED_AT("4", "createdAt", ArtifactFields.CREATED, true),
		ASSIGNED_AT("29", "assignedAt", null, true),
		MODIFIED_AT("74", "modifiedAt", ArtifactFields.MODIFIED, true),
		CLOSED_AT("81", "closedAt", ArtifactFields.COMPLETED, true),
		;

		/**
		 * The field id as the tracker field reports it, compared exactly.
		 */
		final String FIELD_ID;
		final String API_NAME;
		/**
		 * Null when the field has no standard template, as for ASSIGNED_AT.
		 */
		final @Nullable FieldTemplate<Date> FIELD_TEMPLATE;
		final boolean READ_ONLY;

		CodeBeamerV3DateTimeField(String fieldId, String apiName, @Nullable FieldTemplate<Date> fieldTemplate,
								  boolean readOnly) {
			this.FIELD_ID = fieldId;
			this.API_NAME = apiName;
			this.FIELD_TEMPLATE = fieldTemplate;
			this.READ_ONLY = readOnly;
		}

		/**
		 * Scans the four constants in order and returns null for any id not listed, for example
		 * "5".
		 */
		public static @Nullable CodeBeamerV3DateTimeField getByFieldId(String requestedId) {
			for (CodeBeamerV3DateTimeField fieldEnum : CodeBeamerV3DateTimeField.values()) {
				if (fieldEnum.FIELD_ID.equals(requestedId)) {
					return fieldEnum;
				}
			}
			return null;
		}
	}

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("DateField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields fields) {
		DateTimeFieldBuilder builder = fields.newDateTimeField();
		CodeBeamerV3DateTimeField fieldData = CodeBeamerV3DateTimeField.getByFieldId(field.getId());

		// special handling of specific field types
		if (fieldData != null) {
			if (fieldData.FIELD_TEMPLATE != null) {
				// For example, id "74" maps to ArtifactFields.MODIFIED, while id "29" has no
				// template and skips this step.
				builder.mapsTo(fieldData.FIELD_TEMPLATE);
			}
			if (fieldData.READ_ONLY) {
				// Every enum entry sets this flag, so each listed field becomes read-only.
				builder.readOnly();
			}
		}
		return builder;
	}

	/**
	 * Provide hardcoded apiNames for specific fields, in this case to identify fields but also to provide the correct
	 * case for these fields
	 */
	@Override
	protected @Nullable String getHardcodedApiName(String fieldId) {
		// For example, id "81" yields "closedAt". Unknown ids yield null, and then no API name
		// property is set.
		@Nullable CodeBeamerV3DateTimeField fieldData = CodeBeamerV3DateTimeField.getByFieldId(fieldId);

		return fieldData != null ? fieldData.API_NAME : null;
	}

}
