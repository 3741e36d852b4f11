package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The connection user lacks the permission for the operation.
 */
public class PermissionDeniedException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Permission denied.";

	/**
	 * Default message. Not marked temporary, so isTemporaryFailure reports false.
	 */
	public PermissionDeniedException() {
		super(DEFAULT_MESSAGE);
	}

	public PermissionDeniedException(@Nullable String message) {
		super(message);
	}

	public PermissionDeniedException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
