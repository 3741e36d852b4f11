package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;

/**
 * Thrown when a requested operation is forbidden.
 */
public class ForbiddenException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ForbiddenException(String message) {
		// A null message is rejected at construction.
		super(Preconditions.checkNotNull(message, "Must provide a message"));
	}
}
