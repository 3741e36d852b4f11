package com.selvovo.artifacts.exceptions;

import com.selvovo.artifacts.ArtifactRepositoryHandle;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base of the failures a connector reports. Carries the repository it came from, once known, and
 * whether the failure is temporary so that callers may retry.
 */
public class ConnectorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the handle is lost when the exception is serialized. The temporary flag below
	 * is kept.
	 */
	private transient @Nullable ArtifactRepositoryHandle repositoryHandle;

	/**
	 * Written only by setTemporaryFailure. Once set, it cannot be cleared.
	 */
	private boolean temporaryFailure;

	public ConnectorException(@Nullable String message) {
		super(message);
	}

	public ConnectorException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}

	/**
	 * Marks the given exception as a temporary failure and returns it.
	 */
	public static <T extends ConnectorException> T setTemporaryFailure(T exception) {
		((ConnectorException) exception).temporaryFailure = true;
		return exception;
	}

	public boolean isTemporaryFailure() {
		return temporaryFailure;
	}

	public @Nullable ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	public void setRepositoryHandle(@Nullable ArtifactRepositoryHandle repositoryHandle) {
		this.repositoryHandle = repositoryHandle;
	}
}
