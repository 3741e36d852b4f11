/*
 * Parses trimmed text as a Double. Null or blank input returns null, and a NumberFormatException
 * is wrapped in a validation exception that keeps it as the cause.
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
public class StringToDoubleValueTransformation extends AbstractValueTransformation<String, Double> {

	public StringToDoubleValueTransformation() {
		super("string-to-double", "String to Double", //
				ValueType.create(String.class), ValueType.create(Double.class));
	}

	@Override
	public @Nullable Double transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			// Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity"; for example,
			// " 2.5 " gives 2.5.
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw createValidationException(value, e);
		}
	}

	private ValidationException createValidationException(@Nullable String value, NumberFormatException e) {
		// The message quotes the untrimmed input, and the parse failure is attached as the cause.
		return ValidationStatus.builder().add("\"{0}\" is not a valid double value.", e, value).toException();
	}
}
