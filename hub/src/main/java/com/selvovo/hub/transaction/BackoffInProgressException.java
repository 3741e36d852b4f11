/*
 * Formats the backoff explanation with the given cause message placed in the quoted {0} slot.
 */
package com.selvovo.hub.transaction;

import java.text.MessageFormat;

public class BackoffInProgressException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private static final String REASON = "Database backoff is in effect. Wait for the backoff interval to expire, or update the external database settings. The cause of the backoff was \"{0}\"";

	public BackoffInProgressException(String message) {
		// The message argument is inserted as text, not parsed as a pattern.
		super(MessageFormat.format(REASON, message));
	}
}
