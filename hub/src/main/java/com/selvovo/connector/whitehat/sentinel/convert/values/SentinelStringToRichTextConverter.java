package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.RichText;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Plain text sent for a rich text field, such as an asset's description.
 */
public class SentinelStringToRichTextConverter implements ToEntityValueConverter<String, RichText> {

	@Override
	public @Nullable RichText toEntityValue(Entity from, Field<RichText> to, String fromValue) {
		// The description field is read-only, so only this direction is needed; the text is kept
		// as it came.
		return RichText.createTextPlain(fromValue);
	}
}
