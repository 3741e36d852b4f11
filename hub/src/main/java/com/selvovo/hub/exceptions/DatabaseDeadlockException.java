/*
 * Runtime exception carrying a mandatory cause, which checkNotNull rejects when null by throwing
 * NullPointerException first.
 */
package com.selvovo.hub.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

public class DatabaseDeadlockException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DatabaseDeadlockException(Exception cause) {
		super(checkNotNull(cause, "Must provide a cause"));
	}

}
