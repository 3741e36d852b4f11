/*
 * Converts between server strings and rich text. On read, the media type comes from the field's
 * media-type constraint; on write, the raw content is sent.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskMarkupLanguageProvider;

import org.eclipse.jdt.annotation.Nullable;

class StringToRichTextConverter implements ToEntityValueConverter<String, RichText>, ToModelValueConverter<RichText, String> {

	@Nullable
	@Override
	public RichText toEntityValue(Entity entity, Field<RichText> field, String value) {
		// Only plain text and the service-desk HTML type are handled; a field configured with any
		// other media type makes this method return null.
		MediaType mediaType = field.getConstraints().getConfiguration(
				RichTextFieldConstraints.MEDIA_TYPE_RANGE).getType();
		if (MediaType.TEXT_PLAIN.equals(mediaType)) {
			return RichText.createTextPlain(value);
		} else if (ServiceDeskMarkupLanguageProvider.MEDIA_TYPE_HTML.equals(mediaType)) {
			return RichText.create(value, ServiceDeskMarkupLanguageProvider.MEDIA_TYPE_HTML);
		}
		return null;
	}

	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<RichText> field, RichText value) {
		// Only the comment content field gets this treatment. An empty value on any other
		// rich-text field is sent as an empty string.
		if (CommentFields.CONTENT.equals(field.getFieldTemplate()) && value.getContent().isEmpty()) {
			// this is a null-cancel operation
			return "NULL";
		}
		return value.getContent();
	}
}
