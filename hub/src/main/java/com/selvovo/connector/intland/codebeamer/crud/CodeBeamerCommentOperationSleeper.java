package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;

/**
 * Optionally pauses after comment operations. The length of the pause is configured using a system property.
 */
public class CodeBeamerCommentOperationSleeper {

	public static final String KEY_SLEEP_MILLISECONDS = "com.selvovo.connector.intland.codebeamer.comment.sleep.milliseconds";

	/**
	 * Pause for the duration set in {@link #KEY_SLEEP_MILLISECONDS}
	 */
	void waitAfterOperation() {
		// A missing or non-numeric property yields null, which means no pause.
		Integer delay = Integer.getInteger(KEY_SLEEP_MILLISECONDS, null);
		if (delay != null) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// Interruption is handed to the connector helper instead of being swallowed, so
				// the interrupt is not lost.
				ConnectorInterruptedException.handleInterruptedException(e);
			}
		}

	}
}
