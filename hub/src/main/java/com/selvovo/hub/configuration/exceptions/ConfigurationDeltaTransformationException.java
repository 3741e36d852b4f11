package com.selvovo.hub.configuration.exceptions;

/**
 * Indicates that a {@link ConfigurationDelta} cannot be transformed
 * for unspecified reasons.
 *
 */
public class ConfigurationDeltaTransformationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationDeltaTransformationException(String message) {
		// The message is the only detail carried, and there is no cause argument, so any
		// underlying exception is not chained.
		super(message);
	}

}
