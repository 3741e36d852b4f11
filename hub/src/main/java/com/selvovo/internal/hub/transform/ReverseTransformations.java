/*
 * Builds reverse transformations for forward transformations whose reverse must produce a list. It
 * wraps a single-value reverse transformation in SingleToMultiValueTransformation, with an id and
 * a label derived from the forward transformation.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.hub.transform.ValueTransformation;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

public class ReverseTransformations {

	public static <S, T> Optional<ValueTransformation<T, List<S>>> createReverseSingleToMultiTransformation(
			ValueTransformation<S, T> forwardTransformation,
			ValueTransformation<T, S> reverseSingleValueTransformation) {
		// The result is always present; callers receive it as the Optional expected by
		// getReverseTransformation.
		return Optional.of(new SingleToMultiValueTransformation<>(reverseId(forwardTransformation),
				reverseLabel(forwardTransformation), reverseSingleValueTransformation));
	}

	private static String reverseId(ValueTransformation<?, ?> forwardTransformation) {
		// Example: a forward id copy-multi-string gives reverse-copy-multi-string.
		return MessageFormat.format("reverse-{0}", forwardTransformation.getId());
	}

	private static String reverseLabel(ValueTransformation<?, ?> forwardTransformation) {
		// Example: a forward label Copy gives Reverse Copy.
		return MessageFormat.format("Reverse {0}", forwardTransformation.getLabel());
	}

	/**
	 * Private constructor, since the class offers only static helpers.
	 */
	private ReverseTransformations() {
	}

}
