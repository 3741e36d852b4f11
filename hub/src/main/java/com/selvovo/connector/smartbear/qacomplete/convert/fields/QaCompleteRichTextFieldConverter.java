/*
 * Turns both regular and large multi-line text box fields into HTML rich-text fields. Names in a
 * fixed list become read-only. Any other field whose name ends in "Description" maps to the
 * standard rich-text description field.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;

public class QaCompleteRichTextFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_TEXT_BOX_MULTI_LINE = "TextBoxMultiLine";

	private static final String FIELD_TYPE_TEXT_BOX_MULTI_LINE_LARGE = "TextBoxMultiLineLarge";

	private static final ImmutableList<String> STANDARD_READ_ONLY_FIELD_IDS = ImmutableList.of("NotesDescription",
			"TestTokens", "ExpectedResult", "Steps");

	@Override
	protected boolean canConvert(QaCompleteField field) {
		return field.getFieldType().equals(FIELD_TYPE_TEXT_BOX_MULTI_LINE)
				|| field.getFieldType().equals(FIELD_TYPE_TEXT_BOX_MULTI_LINE_LARGE);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState, String artifactTypeId) {
		RichTextFieldBuilder builder = Fields.newRichTextField();
		// The list is checked first: "NotesDescription" ends in "Description", but this order
		// keeps it read-only and unmapped.
		if (STANDARD_READ_ONLY_FIELD_IDS.contains(field.getName())) {
			builder.readOnly();
		} else if (field.getName().endsWith("Description")) {
			builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
		// HTML is set as the media type on every field, whichever branch ran above.
		return builder.mediaType(MediaType.TEXT_HTML);
	}

}
