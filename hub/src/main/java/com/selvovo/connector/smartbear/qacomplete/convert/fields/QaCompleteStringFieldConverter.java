/*
 * Describes QaComplete text-box fields to the artifact schema as string fields. canConvert decides
 * which fields this converter handles, and createFieldBuilder then shapes the string field: the
 * Title field becomes the required summary, and the listed standard fields become read-only.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;

public class QaCompleteStringFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_TEXT = "TextBox";
	private static final String FIELD_NAME_TITLE = "Title";

	/**
	 * Upper bound, in characters, on the summary that the Title field maps to.
	 */
	private static final int MAX_TITLE_LENGTH = 255;

	/**
	 * Standard fields that are read only.
	 */
	private static final ImmutableList<String> STANDARD_READ_ONLY_FIELD_IDS = ImmutableList.of(
			"FunctSpecId", 
			"TaskId", 
			"AvgRunTimeFormated", 
			"Keywords", 
			"LastEscalationRule", 
			"OpenedByEmail",
			"OpenedByCompany", 
			"SynchedIds");

	@Override
	protected boolean canConvert(QaCompleteField field) {
	// Fields named in the read-only person-name list are refused before the type check, even when
	// their type is TextBox.
	if(STANDARD_READ_ONLY_PERSON_NAME_FIELDS.contains(field.getName())){
		return false;
	}
	        return field.getFieldType().equals(FIELD_TYPE_TEXT);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState,
			String typeId) {

		StringFieldBuilder stringFieldBuilder = Fields.newStringField();
		// Exact, case-sensitive name match: only a field named Title maps to the summary and gets
		// the required flag and length limit.
		if (field.getName().equals(FIELD_NAME_TITLE)) {
			stringFieldBuilder.mapsTo(ArtifactFields.SUMMARY).required().maxLength(MAX_TITLE_LENGTH);
		}

		if (STANDARD_READ_ONLY_FIELD_IDS.contains(field.getName())) {
			stringFieldBuilder.readOnly();
		}

		return stringFieldBuilder;
	}
}
