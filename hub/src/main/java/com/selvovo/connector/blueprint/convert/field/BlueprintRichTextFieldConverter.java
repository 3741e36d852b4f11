/*
 * Turns a Blueprint property metadata entry into a rich-text field definition. canConvert accepts
 * only "Text" properties flagged as rich text, and createFieldBuilder picks the HTML media type
 * and the field mapping.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

public class BlueprintRichTextFieldConverter extends
		BlueprintFieldConverter<RichText, RichTextFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		return "Text".equals(property.getType()) && property.isRichText();
	}

	@Override
	protected RichTextFieldBuilder createFieldBuilder(
			BlueprintPropertyMetadata property) {
		RichTextFieldBuilder builder = Fields.newRichTextField();
		// Multi-line properties get the multi-line HTML media type; all others, including
		// single-line ones, get the single-line HTML type.
		builder.mediaType(property.isMultiLine() ? BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML
				: BlueprintConstants.MEDIA_TYPE_BLUEPRINT_SINGLE_LINE_HTML);
		// The name match is exact and case-sensitive, so only a property named "Description" is
		// mapped onto the standard rich-text description field.
		if ("Description".equals(property.getName())) {
			builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
		return builder;
	}

}
