package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The connection to the repository is not secure enough to be used.
 */
public class InsecureRepositoryConnectionException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * isTemporaryFailure stays false unless a caller marks the exception with setTemporaryFailure.
	 */
	public InsecureRepositoryConnectionException(@Nullable String message) {
		super(message);
	}

	public InsecureRepositoryConnectionException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
