package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The container does not exist in the repository.
 */
public class ContainerNotFoundException extends ArtifactException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Container not found.";

	/**
	 * Default message. isTemporaryFailure reports false unless a caller marks the exception.
	 */
	public ContainerNotFoundException() {
		super(DEFAULT_MESSAGE);
	}

	public ContainerNotFoundException(@Nullable String message) {
		super(message);
	}
}
