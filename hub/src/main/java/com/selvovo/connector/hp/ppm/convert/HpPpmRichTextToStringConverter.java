/*
 * Writes rich text back as its raw content string, and gives "" when the rich text is empty.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.RichText;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmRichTextToStringConverter implements ToModelValueConverter<RichText, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<RichText> field, RichText value) {
		// Empty rich text gives "" without calling getContent.
		if (value.isEmpty()) {
			return "";
		}
		return value.getContent();
	}

}
