/*
 * Thrown when the integration's internal artifact lock cannot be obtained, always with the same
 * message.
 */
package com.selvovo.services.exceptions;

public class ArtifactLockUnavailableException extends ProcessingLockUnavailableException {
	private static final long serialVersionUID = 1L;

	public ArtifactLockUnavailableException() {
		super("The internal artifact lock could not be obtained for this integration.");
	}
}
