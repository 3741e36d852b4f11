package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * No connector is registered for the requested connector kind.
 */
public class UnrecognizedConnectorKindException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no kind value, so only the message can name the unrecognized kind.
	 */
	public UnrecognizedConnectorKindException(@Nullable String message) {
		super(message);
	}
}
