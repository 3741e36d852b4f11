/*
 * Parses trimmed text as a Long. Null or blank input returns null, and a parse failure becomes a
 * validation exception that carries the NumberFormatException.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToLongValueTransformation extends AbstractValueTransformation<String, Long> {

	public StringToLongValueTransformation() {
		super("string-to-long", "String to Long", //
				ValueType.create(String.class), ValueType.create(Long.class));
	}

	@Override
	public @Nullable Long transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			// Decimals such as "12.0" and values outside the long range throw
			// NumberFormatException and become validation errors. A leading "+" or "-" is
			// accepted.
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw createValidationException(value, e);
		}
	}

	private ValidationException createValidationException(@Nullable String value, NumberFormatException e) {
		// The message calls the value an integer even though the result is a Long, and quotes the
		// untrimmed input.
		return ValidationStatus.builder().add("\"{0}\" is not a valid integer value.", e, value).toException();
	}

}
