package com.selvovo.hub.http.error;

/**
 * An exception that is thrown when the Hub is stopped.
 */
public class HubStoppedException extends RuntimeException {

	/**
	 * Mapped to PLATFORM_STOPPED_EXCEPTION by RestApiErrorType.
	 */
	private static final long serialVersionUID = 1L;
}
