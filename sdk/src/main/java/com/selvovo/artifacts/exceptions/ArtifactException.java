package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base of the failures that concern a single artifact.
 */
public class ArtifactException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * The not found, locked, stale, attachment and container failures extend this, so one catch
	 * covers them all.
	 */
	public ArtifactException(@Nullable String message) {
		super(message);
	}

	public ArtifactException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
