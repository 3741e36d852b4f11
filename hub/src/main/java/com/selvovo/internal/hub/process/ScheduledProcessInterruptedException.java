/*
 * Unchecked wrapper that carries an interruption cause with an empty message.
 */
package com.selvovo.internal.hub.process;

public class ScheduledProcessInterruptedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ScheduledProcessInterruptedException(Throwable cause) {
		super("", cause);
	}

}
