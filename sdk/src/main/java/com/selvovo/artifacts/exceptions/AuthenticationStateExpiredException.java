package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The authentication state (session, token) of the connection has expired.
 */
public class AuthenticationStateExpiredException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Authentication state has expired.";

	/**
	 * The credentials were accepted earlier, but the session or token they produced no longer
	 * holds.
	 */
	public AuthenticationStateExpiredException() {
		super(DEFAULT_MESSAGE);
	}

	public AuthenticationStateExpiredException(@Nullable String message) {
		super(message);
	}

	public AuthenticationStateExpiredException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
