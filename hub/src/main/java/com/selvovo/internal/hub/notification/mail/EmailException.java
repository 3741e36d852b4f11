/*
 * Unchecked exception that wraps a required cause; a null cause makes checkNotNull throw
 * NullPointerException.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

public class EmailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EmailException(Exception cause) {
		super(checkNotNull(cause));
	}
}
