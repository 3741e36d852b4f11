package com.selvovo.artifacts.spi.exceptions;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Thrown by an operation to ask that it be run again from the start; when the retries run out, the cause is thrown.
 */
public class RetryOperationException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public RetryOperationException(ConnectorException cause) {
		// Takes the cause's message so both read the same.
		super(cause.getMessage(), cause);
	}

	@Override
	public synchronized ConnectorException getCause() {
		// The cast cannot fail: the only constructor sets a ConnectorException as cause.
		return (ConnectorException) super.getCause();
	}
}
