/*
 * Turns a rich-text field value into the plain string the Dimensions RM model stores, passing the
 * text content straight through.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.RichText;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmStringRichTextConverter implements ToModelValueConverter<RichText, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<RichText> field, RichText intermediate) {
		// Whatever getContent returns is handed back as is, so the result can be null, as the
		// annotation allows.
		return intermediate.getContent();
	}

}
