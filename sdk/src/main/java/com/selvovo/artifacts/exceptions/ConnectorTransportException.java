package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Communication with the repository failed (network, I/O, protocol). A temporary failure.
 */
public class ConnectorTransportException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public ConnectorTransportException(@Nullable String message) {
		super(message);
		// Both constructors mark it temporary, so every transport failure reports
		// isTemporaryFailure as true.
		setTemporaryFailure(this);
	}

	public ConnectorTransportException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
		setTemporaryFailure(this);
	}
}
