package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The attachment does not exist in the repository.
 */
public class AttachmentNotFoundException extends ArtifactException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Attachment not found.";

	/**
	 * Extends ArtifactException, so handlers of artifact failures catch it too.
	 */
	public AttachmentNotFoundException() {
		super(DEFAULT_MESSAGE);
	}

	public AttachmentNotFoundException(@Nullable String message) {
		super(message);
	}

	public AttachmentNotFoundException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
