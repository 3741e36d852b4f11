package com.selvovo.artifacts.exceptions;

import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The repository did not accept the connection credentials.
 */
public class AuthenticationFailedException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Authentication failed.";

	public AuthenticationFailedException() {
		super(DEFAULT_MESSAGE);
	}

	/**
	 * Failed on a check of the credentials before connecting; the message is the status message.
	 */
	public AuthenticationFailedException(ValidationStatus validationStatus) {
		// The status's exception, when there is one, becomes the cause, so the original failure
		// stays in the stack trace.
		super(validationStatus.getMessage(), validationStatus.getException());
	}

	public AuthenticationFailedException(@Nullable String message) {
		super(message);
	}

	public AuthenticationFailedException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
