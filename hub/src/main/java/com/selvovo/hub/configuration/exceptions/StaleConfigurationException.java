package com.selvovo.hub.configuration.exceptions;

/**
 * Indicates that a configuration change operation was rejected due to the current configuration being
 * stale.
 *
 */
public class StaleConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StaleConfigurationException() {
		// The message is fixed, and it tells the user that retrying the change is the expected
		// response.
		super("Cannot save changes since the configuration has been changed.  Please try again.");
	}
}
