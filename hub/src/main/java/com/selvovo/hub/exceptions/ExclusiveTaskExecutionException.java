package com.selvovo.hub.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Thrown when an attempt is made to execute a task against data that is currently being modified.
 */
public class ExclusiveTaskExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is required; null is rejected with NullPointerException before the exception is
	 * built.
	 */
	public ExclusiveTaskExecutionException(String message) {
		super(checkNotNull(message, "Must provide a message"));
	}

}
