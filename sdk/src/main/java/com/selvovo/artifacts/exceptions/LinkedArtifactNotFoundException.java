package com.selvovo.artifacts.exceptions;

import com.selvovo.artifacts.ArtifactHandle;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The target of an artifact link does not exist in the repository.
 */
public class LinkedArtifactNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not an ArtifactException: it concerns the target of a link, not the artifact being worked
	 * on.
	 */
	public LinkedArtifactNotFoundException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param linkedArtifact
	 *            the link target that was not found, for the caller's reading only
	 */
	public LinkedArtifactNotFoundException(@Nullable ArtifactHandle linkedArtifact, @Nullable String message,
			@Nullable Throwable cause) {
		super(message, cause);
	}
}
