package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;

/**
 * Thrown when a caller attempts an operation that he is not authorized to perform.
 */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		// A null message is rejected; mapped to 401 and excluded from logging.
		super(Preconditions.checkNotNull(message, "Must provide a message"));
	}
}
