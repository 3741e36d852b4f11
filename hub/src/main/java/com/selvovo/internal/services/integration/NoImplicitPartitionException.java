/*
 * Unchecked exception with a fixed message reporting that no route exists for the integration.
 */
package com.selvovo.internal.services.integration;

public class NoImplicitPartitionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoImplicitPartitionException() {
		super("No route found for the integration");
	}

}
