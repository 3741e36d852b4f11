package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * More than one person in the repository matches where exactly one is expected.
 */
public class TooManyPersonsFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Covers several matches. Zero matches are reported with PersonNotFoundException.
	 */
	public TooManyPersonsFoundException(@Nullable String message) {
		super(message);
	}
}
