package com.selvovo.internal.hub.license.flexlm;

/**
 * Thrown as an unchecked exception when FlexLM licensing error occurs related to token server
 */

public class TokenServerLicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked; TokenErrorType.TOKENS_NOT_AVAILABLE keys on this class.
	 */
	public TokenServerLicenseException(String message) {
		super(message);
	}

	public TokenServerLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
