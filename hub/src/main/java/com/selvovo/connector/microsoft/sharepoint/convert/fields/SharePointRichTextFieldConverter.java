/*
 * Maps Note fields with a rich text mode other than NONE to rich text fields in that mode's media
 * type, copying the optional maximum length.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointRichTextFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		return "Note".equals(data.getTypeAsString()) && data.getRichTextMode() != OData.RichTextMode.NONE;
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		// Throws NullPointerException if the mode has no media type, instead of building a field
		// without one.
		final MediaType mediaType = Preconditions.checkNotNull(data.getRichTextMode().getMediaType());
		final RichTextFieldBuilder builder = Fields.newRichTextField().mediaType(mediaType);
		final Integer maxLength = data.getMaxLength();
		if (maxLength != null) {
			builder.maxLength(maxLength);
		}
		// Only Body and Description map to the common rich text description field.
		if ("Body".equals(data.getEntityPropertyName()) || "Description".equals(data.getEntityPropertyName())) {
			builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
		return builder;
	}

}
