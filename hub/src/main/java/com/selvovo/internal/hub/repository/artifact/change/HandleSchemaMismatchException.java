/*
 * Unchecked exception thrown when a handle lacks fields its replacement builder requires.
 */
package com.selvovo.internal.hub.repository.artifact.change;

public class HandleSchemaMismatchException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HandleSchemaMismatchException(String message) {
		super(message);
	}

}
