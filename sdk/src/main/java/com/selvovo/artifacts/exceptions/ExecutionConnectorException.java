package com.selvovo.artifacts.exceptions;

/**
 * Wraps a failure raised while executing a connector operation (for example by a visitor), so
 * that callers can unwrap it to its cause.
 */
public class ExecutionConnectorException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public ExecutionConnectorException(Throwable cause) {
		// The message is the cause's toString, which is its class name followed by its message.
		super(cause.toString(), cause);
	}
}
