/*
 * Maps a request field's text to a Boolean by its first letter, ignoring case. Text starting with
 * "y" gives true, text starting with "n" gives false, and anything else gives null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmRequestFieldValueToBooleanConverter implements ToEntityValueConverter<RequestFieldValue, Boolean> {

	@Override
	@Nullable
	public Boolean toEntityValue(Entity entity, Field<Boolean> field, @Nullable RequestFieldValue value) {
		// A null field value or null text gives null rather than false.
		if (value == null || value.getStringValue() == null) {
			return null;
		}

		// The English locale keeps the lowercasing independent of the default locale. For example,
		// "YES" becomes "yes" and gives true, "No" gives false, and "" or "maybe" gives null.
		String lowerCaseValue = Preconditions.checkNotNull(value.getStringValue()).toLowerCase(Locale.ENGLISH);

		Boolean returnValue;
		if (lowerCaseValue.startsWith("y")) {
			returnValue = Boolean.TRUE;
		} else if (lowerCaseValue.startsWith("n")) {
			returnValue = Boolean.FALSE;
		} else {
			returnValue = null;
		}
		return returnValue;

	}

}
