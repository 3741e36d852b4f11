/*
 * Subtype of ConnectorException with a single message-only constructor; it adds no fields or
 * behaviour beyond being a distinct type to catch.
 */
package com.selvovo.connector.sparxsystems.procloudserver.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class RepositoryVersionNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public RepositoryVersionNotFoundException(String message) {
		super(message);
	}
}
