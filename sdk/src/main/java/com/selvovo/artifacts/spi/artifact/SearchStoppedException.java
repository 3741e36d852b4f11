package com.selvovo.artifacts.spi.artifact;

/**
 * Thrown through a connector's search when the visitor of the results asks to stop; caught by the search operation.
 */
final class SearchStoppedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	SearchStoppedException() {
		// No cause, no suppression and no stack trace, since it only carries control flow.
		super("search stopped by its visitor", null, false, false);
	}
}
