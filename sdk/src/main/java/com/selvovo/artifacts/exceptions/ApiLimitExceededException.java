package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The repository refused the request because a rate or usage limit was exceeded. Always a
 * temporary failure; may carry the delay the repository asked for before retrying.
 */
public class ApiLimitExceededException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Any negative value means no delay. Zero is a real delay, meaning retry at once.
	 */
	private static final long NO_RETRY_DELAY = -1;

	private final long retryDelayInSeconds;

	public ApiLimitExceededException(@Nullable String message) {
		this(message, NO_RETRY_DELAY);
	}

	/**
	 * @param retryDelayInSeconds
	 *            the delay the repository asked for, or a negative value if it gave none
	 */
	public ApiLimitExceededException(@Nullable String message, long retryDelayInSeconds) {
		super(message);
		this.retryDelayInSeconds = retryDelayInSeconds;
		// Marked in every constructor, so isTemporaryFailure always reports true for this
		// exception.
		setTemporaryFailure(this);
	}

	public boolean hasRetryDelay() {
		return retryDelayInSeconds >= 0;
	}

	/**
	 * Only meaningful if {@link #hasRetryDelay()}.
	 */
	public long getRetryDelayInSeconds() {
		return retryDelayInSeconds;
	}
}
