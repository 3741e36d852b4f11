package com.selvovo.services.exceptions;

import com.google.common.base.Preconditions;

/**
 * Exception indicating that the creation of an artifact failed. Retryable indicates whether or not the creation could
 * be attempted again, but not necessarily that it should.
 */
public class ArtifactCreationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final boolean retryable;

	/**
	 * With no flag given, the failure is treated as retryable.
	 */
	public ArtifactCreationException(Throwable cause) {
		super(Preconditions.checkNotNull(cause));
		this.retryable = true;
	}

	public ArtifactCreationException(Throwable cause, boolean retryable) {
		super(Preconditions.checkNotNull(cause));
		this.retryable = retryable;
	}

	public boolean isRetryable() {
		return retryable;
	}
}
