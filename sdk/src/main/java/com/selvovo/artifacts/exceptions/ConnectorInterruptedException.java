package com.selvovo.artifacts.exceptions;

/**
 * The thread running a connector operation was interrupted.
 */
public class ConnectorInterruptedException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public ConnectorInterruptedException(InterruptedException cause) {
		super("Interrupted", cause);
	}

	/**
	 * Restores the interrupt flag of the current thread and aborts the operation with a
	 * {@link ConnectorInterruptedException}.
	 */
	public static void handleInterruptedException(InterruptedException e) {
		// Catching InterruptedException cleared the flag, so it is restored first, before
		// throwing, for code up the stack to see.
		Thread.currentThread().interrupt();
		throw new ConnectorInterruptedException(e);
	}
}
