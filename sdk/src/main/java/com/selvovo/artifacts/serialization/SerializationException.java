package com.selvovo.artifacts.serialization;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Thrown when a value cannot be serialized or a serialized form cannot be read back.
 */
public class SerializationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause may be null, as for empty input on deserialize.
	 */
	public SerializationException(String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
