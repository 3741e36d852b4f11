package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The connector lacks something it requires (a library, a driver) to operate.
 */
public class UnsatisfiedConnectorRequirementsException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, so that is the only place the missing requirement can be named.
	 */
	public UnsatisfiedConnectorRequirementsException(@Nullable String message) {
		super(message);
	}
}
