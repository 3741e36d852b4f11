/*
 * Runtime exception that passes its message through unchanged; a null message is accepted.
 */
package com.selvovo.hub.http.error;

public class UnauthorizedUserException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedUserException(String message) {
		super(message);
	}
}
