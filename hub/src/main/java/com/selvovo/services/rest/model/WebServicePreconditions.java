/*
 * Static checks that throw ValidationException, built from a ValidationStatus holding one message.
 * Guava's Preconditions, by contrast, throw unchecked exceptions. Each method returns normally
 * when its check passes. The value-returning methods hand back their argument, so a check can be
 * used inline in an assignment.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Rest-level preconditions.
 * 
 * These raise {@link ValidationException}s when a check fails.
 * 
 */
public class WebServicePreconditions {

	public static <T> T validateNotNull(@Nullable T value, String message, Object... arguments) throws ValidationException {
		if (value == null) {
			throw ValidationStatus.builder().add(message, arguments).toException();
		}
		return value;
	}

	public static String validateNotNullOrEmpty(@Nullable String value, String message) throws ValidationException {
		if (Strings.isNullOrEmpty(value)) {
			throw ValidationStatus.builder().add(message).toException();
		}
		// Never throws here, because the check above has already rejected null. The value is
		// returned unchanged.
		return Preconditions.checkNotNull(value);
	}

	public static void validateEquals(@Nullable Object a, @Nullable Object b, String message, Object... arguments) throws ValidationException {
		// Guava's Objects.equal treats two nulls as equal, so validateEquals(null, null, ...)
		// passes.
		if (!Objects.equal(a, b)) {
			throw ValidationStatus.builder().add(message, arguments).toException();
		}
	}

	public static void validate(boolean expression, String message, Object... arguments) throws ValidationException {
		if (!expression) {
			throw ValidationStatus.builder().add(message, arguments).toException();
		}
	}

	/**
	 * The private constructor prevents instances, so only the static methods are used.
	 */
	private WebServicePreconditions() {}
}
