/*
 * Immutable result of validating a connection, built only through createFrom, which takes the
 * severity and message from a ValidationStatus and adds an optional code.
 */
package com.selvovo.services.rest.model;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

public class RestConnectionValidationResult {

	/**
	 * status must not be null because it is dereferenced here; code may be null, and getCode then
	 * returns null.
	 */
	public static RestConnectionValidationResult createFrom(ValidationStatus status, @Nullable String code) {
		return new RestConnectionValidationResult(status.getSeverity(), status.getMessage(), code);
	}

	private final Severity severity;
	private final String message;
	private final String code;

	private RestConnectionValidationResult(Severity severity, String message, @Nullable String code) {
		this.code = code;
		this.severity = severity;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

}
