package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The artifact does not exist in the repository, or is not visible to the connection user.
 */
public class ArtifactNotFoundException extends ArtifactException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Artifact not found.";

	/**
	 * Default message. Also used when the artifact exists but the connection user cannot see it.
	 */
	public ArtifactNotFoundException() {
		super(DEFAULT_MESSAGE);
	}

	public ArtifactNotFoundException(@Nullable String message) {
		super(message);
	}

	public ArtifactNotFoundException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
