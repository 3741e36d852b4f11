package com.selvovo.hub.state.transfer.exceptions;

import com.google.common.base.Preconditions;

/**
 * Thrown when the {@link com.selvovo.hub.state.transfer.imports.ArtifactAssociationImportService} attempts to
 * create an artifact association pair and a conflict occurs.
 *
 */
public class ArtifactAssociationImportConflictException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is mandatory; a null cause fails fast with a NullPointerException instead of
	 * wrapping nothing.
	 */
	public ArtifactAssociationImportConflictException(Exception cause) {
		super(Preconditions.checkNotNull(cause, "Must provide a cause"));
	}

}
