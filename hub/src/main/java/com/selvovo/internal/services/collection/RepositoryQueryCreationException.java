/*
 * Unchecked exception that wraps a failure to build a repository query, keeping it as the cause.
 */
package com.selvovo.internal.services.collection;

public class RepositoryQueryCreationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RepositoryQueryCreationException(Exception e) {
		super("Unable to create repository query.", e);
	}

}
