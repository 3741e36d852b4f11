/*
 * Maps Remedy text to plain RichText and back, restoring carriage returns that arrive as character
 * references.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRichTextFieldConverter implements RemedyFieldValueConverter<RichText> {

	@Override
	@Nullable
	public RichText toArtifactValue(@Nullable RemedyField remedyField) {
		// A missing field or an empty value reads as null.
		if (remedyField == null || Strings.isNullOrEmpty(remedyField.getValue())) {
			return null;
		}
		return RichText.createTextPlain(decodeCarriageReturn(remedyField));
	}

	private String decodeCarriageReturn(RemedyField remedyField) {
		// Each "&#13;" becomes a carriage return, so "a&#13;\nb" reads as "a\r\nb". Writing sends
		// the content unchanged.
		return Preconditions.checkNotNull(remedyField.getValue()).replaceAll("\\&#13;", "\r");
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable RichText value) {
		if (value == null) {
			return null;
		}
		return value.getContent();
	}

}
