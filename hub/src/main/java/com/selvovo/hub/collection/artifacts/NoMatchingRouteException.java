/*
 * Unchecked exception whose constructor rejects a null message with a NullPointerException, while
 * the cause may be null.
 */
package com.selvovo.hub.collection.artifacts;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class NoMatchingRouteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoMatchingRouteException(String message, @Nullable Throwable cause) {
		super(Preconditions.checkNotNull(message, "Must provide a message"), cause);
	}

}
