package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedyDateTimeSchemaFieldConverter;

import java.util.Arrays;
import java.util.List;

public class RemedyRestChangeBaseFormFields {

	/**
	 * Identified by "Last_Modified_Date" and marked synthetic; its value comes from the base form
	 * field "Last Modified Date".
	 */
	private static final DateTimeFieldBuilder CHANGE_LAST_MODIFIED_DATE_BUILDER = RemedyDateTimeSchemaFieldConverter
			.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).label("Last Modified Date").identity("Last_Modified_Date")
			.property(RemedyFieldProperties.SYNTHETIC, true)
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM, "Last Modified Date");

	/**
	 * @return List of all base form fields that we need to retrieve via a subsequent call
	 */
	public static List<FieldBuilder<?, ?>> retrieveChangeBaseFormFields() {
		// Returns copies so callers cannot change the shared builder.
		return Arrays.<FieldBuilder<?, ?>> asList(CHANGE_LAST_MODIFIED_DATE_BUILDER.copy());
	}

	/**
	 * @param field to test
	 * @return true if this field should be retrieved from a base form via a subsequent call
	 */
	public static boolean shouldRetrieveFromBaseForm(Field<?> field) {
		// A field matches by identity only, so changing the builder's identity changes which
		// fields are fetched from the base form. checkNotNull fails fast if a builder has no
		// identity.
		return retrieveChangeBaseFormFields()
				.stream()
				// for each field builder
				.anyMatch(
						fieldBuilder ->
				    	// match if identities match
				    	 Preconditions.checkNotNull(fieldBuilder.getIdentity()).equals(field.getIdentity())
				);
	}

}
