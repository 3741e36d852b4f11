package com.selvovo.internal.hub.scripting.js;

/**
 * Internal utility API for use in hub scripts. Not part of the public api, not intended to be used by customers.
 */
public class ScriptThreadService {

	/**
	 * Checks whether interrupt status has been requested (because of timeout) and throws an {@link InterruptedException}
	 * 
	 * @throws InterruptedException
	 */
	public void checkTimeout() throws InterruptedException {
		// Thread.interrupted() clears the interrupt flag, so the flag is consumed here and only
		// reported again through the thrown exception.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

}
