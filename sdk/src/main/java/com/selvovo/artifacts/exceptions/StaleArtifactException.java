package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The artifact was changed in the repository since it was retrieved, so the change was refused.
 */
public class StaleArtifactException extends ArtifactException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Artifact has been modified since it was retrieved.";

	/**
	 * Extends ArtifactException, so artifact failure handlers catch it too. Not marked temporary.
	 */
	public StaleArtifactException() {
		super(DEFAULT_MESSAGE);
	}

	public StaleArtifactException(@Nullable String message) {
		super(message);
	}
}
