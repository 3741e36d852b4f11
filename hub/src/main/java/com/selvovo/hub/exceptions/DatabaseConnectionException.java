/*
 * Unchecked exception that must wrap a non-null cause; a null cause fails with
 * NullPointerException before construction.
 */
package com.selvovo.hub.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

public class DatabaseConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DatabaseConnectionException(Exception cause) {
		super(checkNotNull(cause, "must provide a cause"));
	}

}
