package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedyDateTimeSchemaFieldConverter;

import java.util.Arrays;
import java.util.List;

/**
 * Task date fields use numeric Remedy identities rather than names, unlike the change form's date
 * field.
 */
public class RemedyRestTaskBaseFormFields {

	// Task Last Modified Date
	private static final DateTimeFieldBuilder TASK_LAST_MODIFIED_DATE_BUILDER = RemedyDateTimeSchemaFieldConverter
			.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).label("Last Modified Date").identity("6")
			.property(RemedyFieldProperties.SYNTHETIC, true)
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM, "Modified Date");

	// Task Create Date
	private static final DateTimeFieldBuilder TASK_CREATE_DATE_BUILDER = RemedyDateTimeSchemaFieldConverter
			.newDateTimeField().mapsTo(ArtifactFields.CREATED).label("Create Date").identity("3")
			.property(RemedyFieldProperties.SYNTHETIC, true)
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM, "Create Date");
	
	// Task root request form name
	public static final StringFieldBuilder TASK_PARENT_FORM_NAME_BUILDER = Fields.newStringField()
			.label("RootRequestFormName").identity("10000005")
			.property(RemedyFieldProperties.SYNTHETIC, true)
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM, "RootRequestFormName");

	/**
	 * @return List of all base form fields that we need to retrieve via a subsequent call
	 */
	public static List<FieldBuilder<?, ?>> retrieveTaskBaseFormFields() {
		// Copies keep the shared static builders from being changed by callers. A new list is
		// built on every call.
		return Arrays.<FieldBuilder<?, ?>> asList(TASK_LAST_MODIFIED_DATE_BUILDER.copy(),
				TASK_CREATE_DATE_BUILDER.copy(), TASK_PARENT_FORM_NAME_BUILDER.copy());
	}

	/**
	 * @param field to test
	 * @return true if this field should be retrieved from a base form via a subsequent call
	 */
	public static boolean shouldRetrieveFromBaseForm(Field<?> field) {
		// Matching is by identity alone, so a field with identity "6", "3" or "10000005" is taken
		// from the base form. checkNotNull fails fast if a builder has no identity.
		return RemedyRestTaskBaseFormFields.retrieveTaskBaseFormFields()
				.stream()
				// for each field builder
				.anyMatch(
						fieldBuilder ->
				    	// match if identities match
				    	 Preconditions.checkNotNull(fieldBuilder.getIdentity()).equals(field.getIdentity())
				);
	}

}
