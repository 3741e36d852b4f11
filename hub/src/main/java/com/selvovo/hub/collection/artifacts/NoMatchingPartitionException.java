/*
 * Unchecked exception for a failure to find a matching partition, always carrying a message.
 */
package com.selvovo.hub.collection.artifacts;

import com.google.common.base.Preconditions;

public class NoMatchingPartitionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoMatchingPartitionException(String message) {
		// checkNotNull throws NullPointerException with its own message before a null message
		// reaches the superclass.
		super(Preconditions.checkNotNull(message, "Must provide a message"));
	}

}
