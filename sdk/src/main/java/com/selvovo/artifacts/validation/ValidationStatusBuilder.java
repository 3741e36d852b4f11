package com.selvovo.artifacts.validation;

import com.selvovo.artifacts.exceptions.ValidationException;

import java.text.MessageFormat;

/**
 * Collects errors whose texts are {@link MessageFormat} patterns with their arguments.
 */
public class ValidationStatusBuilder {

	private final ValidationStatus status = new ValidationStatus();

	ValidationStatusBuilder() {
	}

	/**
	 * Uses MessageFormat rules: a single quote escapes, so write '' for an apostrophe. add("Field
	 * {0} missing", "x") records "Field x missing".
	 */
	public ValidationStatusBuilder add(String pattern, Object... arguments) {
		status.addError(MessageFormat.format(pattern, arguments));
		return this;
	}

	public ValidationStatusBuilder add(String pattern, Throwable exception, Object... arguments) {
		status.addError(MessageFormat.format(pattern, arguments), exception);
		return this;
	}

	public ValidationStatus create() {
		// Each call returns a new status, so changing it leaves this builder and earlier results
		// untouched.
		ValidationStatus result = new ValidationStatus();
		result.merge(status);
		return result;
	}

	public ValidationException toException() {
		return new ValidationException(create());
	}
}
