/*
 * Unchecked exception for failed artifact lookups that carries only a caller-supplied message.
 */
package com.selvovo.services.exceptions;

public class ArtifactLookupException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ArtifactLookupException(String message) {
		super(message);
	}
}
