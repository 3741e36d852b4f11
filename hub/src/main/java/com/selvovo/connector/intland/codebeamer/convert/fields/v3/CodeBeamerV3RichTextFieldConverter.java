/*
 * Builds a rich text field for every tracker field of type "WikiTextField", giving it the rich
 * text media type from CodeBeamerFieldBuilders. The tracker's "description" field is also mapped
 * to the standard rich text description field; other wiki text fields stay unmapped.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders;

public class CodeBeamerV3RichTextFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("WikiTextField");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		RichTextFieldBuilder builder = managedFields.newRichTextField();
		// The media type is set on every wiki text field, whether it is mapped or not.
		builder.mediaType(CodeBeamerFieldBuilders.getCodeBeamerMediaTypeForRichText());
		if ("description".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
		return builder;
	}

}
