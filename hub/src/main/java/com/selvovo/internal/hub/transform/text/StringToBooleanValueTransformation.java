/*
 * Converts text to a Boolean. It trims and lower-cases the text, then looks it up in fixed sets of
 * accepted true and false words. Null or blank input gives null, and any other word is rejected
 * with a validation exception.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToBooleanValueTransformation extends AbstractValueTransformation<String, Boolean> {

	public static final Set<String> trueValues = ImmutableSet.of("true", "t", "y", "yes");
	public static final Set<String> falseValues = ImmutableSet.of("false", "f", "n", "no");

	public StringToBooleanValueTransformation() {
		super("string-to-boolean", "String to Boolean", //
				ValueType.create(String.class), ValueType.create(Boolean.class));
	}

	@Override
	public @Nullable Boolean transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		// The fixed locale makes lower-casing independent of the default locale, so "TRUE" still
		// becomes "true" under locales with other case rules for I. For example, " Yes " maps to
		// true.
		String comparisonValue = value.trim().toLowerCase(Locale.ENGLISH);
		if (trueValues.contains(comparisonValue)) {
			return true;
		}
		if (falseValues.contains(comparisonValue)) {
			return false;
		}
		// Reached for inputs such as "1" or "on"; the message quotes the original, untrimmed
		// value.
		throw createValidationException(value);
	}

	@Override
	public Optional<ValueTransformation<Boolean, List<String>>> getReverseTransformation() {
		return Optional.<ValueTransformation<Boolean, List<String>>> of(new ReverseStringToBooleanValueTransformation());
	}

	private ValidationException createValidationException(@Nullable String value) {
		return ValidationStatus.builder().add("\"{0}\" is not a valid boolean value.", value).toException();
	}
}
