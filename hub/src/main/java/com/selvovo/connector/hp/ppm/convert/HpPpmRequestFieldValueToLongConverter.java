/*
 * Turns a request field's text into a Long. It strips the characters the formatter treats as
 * non-numeric and parses the rest. Null text, an empty remainder, or a remainder that doesn't
 * parse all give null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmRequestFieldValueToLongConverter implements ToEntityValueConverter<RequestFieldValue, Long> {

	@Override
	@Nullable
	public Long toEntityValue(Entity entity, Field<Long> field, RequestFieldValue value) {
		// The field value must be non-null, because it is dereferenced without a check. Only its
		// text may be null.
		return requestFieldValueStringToLong(value.getStringValue());
	}

	@VisibleForTesting
	@Nullable
	static Long requestFieldValueStringToLong(@Nullable String value) {
		if (value == null) {
			return null;
		}

		String valueOnlyNumerics = HpPpmRequestFieldFormatter.removeNonNumericChars(value);
		if (Strings.isNullOrEmpty(valueOnlyNumerics)) {
			return null;
		}

		// Guava's tryParse gives null rather than throwing when the digits don't form a valid
		// long. This covers values out of range, such as "99999999999999999999".
		return Longs.tryParse(valueOnlyNumerics);
	}
}
