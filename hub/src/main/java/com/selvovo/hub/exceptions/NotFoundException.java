/*
 * Unchecked exception that always needs a non-null message, optionally with a cause; a null
 * message throws NullPointerException at construction.
 */
package com.selvovo.hub.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

public class NotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(checkNotNull(message, "Must provide a message"));
	}

	public NotFoundException(String message, Throwable cause) {
		super(checkNotNull(message, "Must provide a message"), cause);
	}

}
