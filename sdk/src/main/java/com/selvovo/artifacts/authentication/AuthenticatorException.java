package com.selvovo.artifacts.authentication;

import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An authenticator could not do its work, for reasons other than rejected credentials.
 */
public class AuthenticatorException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Rejected credentials are reported with AuthenticationFailedException instead. This exception
	 * is not marked temporary.
	 */
	public AuthenticatorException(@Nullable String message) {
		super(message);
	}

	public AuthenticatorException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
