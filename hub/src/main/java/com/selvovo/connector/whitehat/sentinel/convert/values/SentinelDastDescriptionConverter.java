package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.whitehat.sentinel.model.SentinelDastDescription;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The description of a DAST vulnerability as HTML: the text written for this site first, then the text of the
 * vulnerability class. Null when both are empty.
 */
public class SentinelDastDescriptionConverter implements ToEntityValueConverter<SentinelDastDescription, RichText> {

	@Override
	public @Nullable RichText toEntityValue(Entity from, Field<RichText> to, SentinelDastDescription fromValue) {
		// The two parts are joined with no separator added, and a missing part counts as empty.
		String content = Strings.nullToEmpty(fromValue.getDescriptionPrepend()) + Strings.nullToEmpty(fromValue.getDescription());
		// This returns null rather than empty rich text, so a vulnerability with no text leaves
		// the field unset.
		return content.isEmpty() ? null : RichText.create(content, MediaType.TEXT_HTML);
	}
}
