package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * No person in the repository matches.
 */
public class PersonNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Person not found.";

	/**
	 * Covers zero matches. Several matches are reported with TooManyPersonsFoundException.
	 */
	public PersonNotFoundException() {
		super(DEFAULT_MESSAGE);
	}

	public PersonNotFoundException(@Nullable String message) {
		super(message);
	}

	public PersonNotFoundException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
