/*
 * Turns LongText fields whose data type is rich text into HTML rich text fields capped at
 * MAX_LENGTH. The system Description field is mapped to the shared rich-text description only on
 * requirement and test case types; on other types it stays unmapped.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyRichTextFieldConverter extends QaSymphonyFieldConverter {

	/**
	 * Applied as the maximum length of every field this converter builds.
	 */
	public static final int MAX_LENGTH = 65535;

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		// A LongText field whose data type is LONG_TEXT fails this test and is taken by the text
		// converter instead.
		return "LongText".equals(field.getType()) && field.getDataType() == QaSymphonyField.PropertyType.RICH_TEXT;
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		RichTextFieldBuilder fieldBuilder = Fields.newRichTextField()
				.maxLength(MAX_LENGTH)
				.mediaType(MediaType.TEXT_HTML);

		if (typeHasRichTextDescription(typeId) && fieldMatchesSystemDescriptionField(field)) {
			fieldBuilder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
		return fieldBuilder;
	}

	private boolean typeHasRichTextDescription(String typeId) {
		return QaSymphonyTypeIds.isRequirement(typeId) || QaSymphonyTypeIds.isTestCase(typeId);
	}

	private boolean fieldMatchesSystemDescriptionField(QaSymphonyField field) {
		return field.isSystemField() && "Description".equals(field.getOriginalName());
	}
}
