/*
 * Unchecked exception for encryption and decryption failures. StringEncryptor methods can throw it
 * without callers declaring it, and its cause may be null.
 */
package com.selvovo.hub.security.exceptions;

import org.eclipse.jdt.annotation.Nullable;

public class EncryptorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EncryptorException(String message) {
		super(message);
	}

	public EncryptorException(String message, @Nullable Throwable cause) {
		super(message, cause);
	}

}
