package com.selvovo.hub.http.error;

/**
 * An exception that is thrown when a service is unavailable.
 */
public class ServiceUnavailableException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message may be null here, unlike ForbiddenException and UnauthorizedException.
	 */
	public ServiceUnavailableException(String message) {
		super(message);
	}
}
