/*
 * Unchecked exception with a fixed message saying an artifact from a collection cannot be updated.
 */
package com.selvovo.internal.hub.sync.services;

public class UpdateNotSupportedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UpdateNotSupportedException() {
		super("Update for this artifact from this collection is not supported.");
	}
}
