package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A value could not be converted between the repository's form and the form of a field.
 */
public class ValueConversionException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public ValueConversionException(@Nullable String message) {
		super(message);
	}

	/**
	 * Keeps the cause of a failed conversion so its stack trace is reported with this one.
	 */
	public ValueConversionException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
