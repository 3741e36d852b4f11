package com.selvovo.hub.repository.exception;

import com.google.common.base.Preconditions;

/**
 * An {@link InvalidArtifactEventException} indicates that an artifact event failed validation or was otherwise
 * invalid for the attempted operation.
 */
public class InvalidArtifactEventException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidArtifactEventException(String message) {
		// A null message is rejected here, so the exception never carries a null message.
		super(Preconditions.checkNotNull(message, "Must provide a message"));
	}

	public InvalidArtifactEventException(String message, Throwable cause) {
		// A null message is rejected even when a cause is given; the cause itself is not checked.
		super(Preconditions.checkNotNull(message, "Must provide a message"), cause);
	}
}
