/*
 * Abstract unchecked base for lock-unavailable failures; each subclass passes its message in
 * through the constructor.
 */
package com.selvovo.services.exceptions;

public abstract class ProcessingLockUnavailableException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ProcessingLockUnavailableException(String string) {
		super(string);
	}
}
