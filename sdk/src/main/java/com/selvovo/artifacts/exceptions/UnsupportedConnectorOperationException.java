package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The connector does not support the requested operation.
 */
public class UnsupportedConnectorOperationException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not marked temporary, since repeating an unsupported operation does not change the outcome.
	 */
	public UnsupportedConnectorOperationException(@Nullable String message) {
		super(message);
	}
}
