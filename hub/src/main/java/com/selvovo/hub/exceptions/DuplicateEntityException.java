package com.selvovo.hub.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Thrown when an entity is stored under an identity that is already taken.
 */
public class DuplicateEntityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DuplicateEntityException(String message) {
		// A null message throws NullPointerException here, so every instance carries a message.
		super(checkNotNull(message, "Must provide a message"));
	}

	public DuplicateEntityException(String message, Throwable cause) {
		super(checkNotNull(message, "Must provide a message"), cause);
	}

}
