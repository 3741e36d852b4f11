package com.selvovo.hub.gateway.source;

import com.google.common.base.Preconditions;

/**
 * An exception to represent when there has been an issue publishing an event to the channel
 */
public class EventPublishingException extends RuntimeException {

	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A null message is rejected at once with a NullPointerException.
	 */
	public EventPublishingException(String message) {
		super(Preconditions.checkNotNull(message, "Must provide a message"));
	}

	/**
	 * A null cause is rejected, so every instance built this way has a non-null cause.
	 */
	public EventPublishingException(Throwable cause) {
		super(Preconditions.checkNotNull(cause, "Must provide a cause"));
	}
}
