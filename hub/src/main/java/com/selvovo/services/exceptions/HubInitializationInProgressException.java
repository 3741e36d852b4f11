/*
 * Unchecked exception signalling that the application is still starting up, always with the same
 * message.
 */
package com.selvovo.services.exceptions;

public class HubInitializationInProgressException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HubInitializationInProgressException() {
		super("The application is starting up and cannot be accessed at this time.");
	}
}
