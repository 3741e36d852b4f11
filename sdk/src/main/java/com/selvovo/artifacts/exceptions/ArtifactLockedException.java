package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The artifact is locked in the repository and cannot be changed now.
 */
public class ArtifactLockedException extends ArtifactException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not marked temporary, so isTemporaryFailure reports false.
	 */
	public ArtifactLockedException(@Nullable String message) {
		super(message);
	}
}
