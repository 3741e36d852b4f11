package com.selvovo.internal.hub.license.flexlm;

/**
 * Thrown as an unchecked exception when token server can't be contacted for any reason 
 */
public class TokenServerConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked so it can escape lifecycle callbacks; TokenErrorType.TOKEN_SERVER_ERROR keys on
	 * this class.
	 */
	public TokenServerConnectionException(String message) {
		super(message);
	}

	public TokenServerConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
