package com.selvovo.connector.blueprint.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.BlueprintUtils;

/**
 * Converts Blueprint HTML text to rich text of the field's media type, and rich text back to an
 * HTML document.
 */
public class BlueprintRichTextConverter
		implements ToEntityValueConverter<String, RichText>, ToModelValueConverter<RichText, String> {

	@Override
	public RichText toEntityValue(Entity from, Field<RichText> to, String fromValue) {
		// The field's media type range decides the type of the read text. Without that constraint
		// the text is taken as Blueprint multi-line HTML.
		MediaType mediaType = to.getConstraints().hasConstraint(RichTextFieldConstraints.MEDIA_TYPE_RANGE)
				? to.getConstraints().getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE).getType()
				: BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML;
		return RichText.create(fromValue, mediaType);
	}

	@Override
	public String toModelValue(Entity from, Field<RichText> field, RichText value) {
		// Whatever the media type, the content is sent as an HTML document. Content already
		// starting with "<html" passes through unchanged.
		return BlueprintUtils.wrapRichTextWithHtmlTags(value.getContent());
	}
}
