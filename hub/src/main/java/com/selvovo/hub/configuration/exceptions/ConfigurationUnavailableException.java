package com.selvovo.hub.configuration.exceptions;

/**
 * Indicates that a configuration type or element is unavailable for unspecified reasons.
 * 
 *
 */
public class ConfigurationUnavailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationUnavailableException(String message) {
		// Unchecked, so callers such as Configuration.getEntities need not declare it.
		super(message);
	}

}
