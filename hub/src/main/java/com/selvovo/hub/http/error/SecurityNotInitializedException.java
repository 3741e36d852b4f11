package com.selvovo.hub.http.error;

/**
 * An exception that is thrown when password storage has not been initialized.
 */
public class SecurityNotInitializedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SecurityNotInitializedException() {
		// Fixed message; mapped to 409 and CONFIGURATION_SECURITY_NOT_INITIALIZED.
		super("Secure password storage has not been initialized.");
	}

}
