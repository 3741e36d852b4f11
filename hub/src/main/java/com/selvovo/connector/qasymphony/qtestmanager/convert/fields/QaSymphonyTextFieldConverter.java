/*
 * Turns String fields, and LongText fields whose data type is LONG_TEXT, into string fields when
 * they have no allowed values. LongText fields allow line breaks and are capped at 500 characters,
 * while String fields are capped at STRING_MAX_LENGTH. On defect types the system Summary and
 * Description fields are mapped to the shared summary and description and made required, and the
 * description gets no length cap.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyTextFieldConverter extends QaSymphonyFieldConverter {

	public static final int STRING_MAX_LENGTH = 300;

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		// Rich-text LongText fields fail isLongText and are not String, so they are never accepted
		// here.
		return ("String".equals(field.getType()) || isLongText(field))
				&& field.getAllowedValues().isEmpty();
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		StringFieldBuilder fieldBuilder = Fields.newStringField();
		// Both tests require a defect type and a system field, so only the original name decides
		// between them.
		if (isDefectSummaryField(typeId, field)) {
			fieldBuilder.mapsTo(ArtifactFields.SUMMARY);
			fieldBuilder.required();
		} else if (isDefectDescriptionField(typeId, field)) {
			fieldBuilder.mapsTo(ArtifactFields.DESCRIPTION);
			fieldBuilder.required();
		}
		setLineBreaks(fieldBuilder, field);
		// The mapping branch has already run, so setMaxLength can skip the defect description.
		setMaxLength(fieldBuilder, field, typeId);

		return fieldBuilder;
	}

	private void setLineBreaks(StringFieldBuilder fieldBuilder, QaSymphonyField field) {
		if (isLongText(field)) {
			fieldBuilder.withLineBreaks();
		}
	}

	private void setMaxLength(StringFieldBuilder fieldBuilder, QaSymphonyField field, String typeId) {
		// The defect description is left without a maximum length; every other field gets one.
		if (!isDefectDescriptionField(typeId, field)) {
			// Example: a LongText field on a test case gets 500, and a String field gets 300.
			fieldBuilder.maxLength(isLongText(field) ? 500 : STRING_MAX_LENGTH);
		}
	}

	private boolean isDefectSummaryField(String typeId, QaSymphonyField field) {
		return QaSymphonyTypeIds.isDefect(typeId) && field.isSystemField() && "Summary".equals(field.getOriginalName());
	}

	private boolean isDefectDescriptionField(String typeId, QaSymphonyField field) {
		return QaSymphonyTypeIds.isDefect(typeId) && field.isSystemField()
				&& "Description".equals(field.getOriginalName());
	}

	private boolean isLongText(QaSymphonyField field) {
		return "LongText".equals(field.getType()) && field.getDataType().equals(QaSymphonyField.PropertyType.LONG_TEXT);
	}

}
